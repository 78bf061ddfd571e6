/*
 * The field ticket holds a list of Ticket entries, not one.
 */
package jp.valnovel.android.hsb.response;

import java.util.ArrayList;

import jp.valnovel.android.hsb.dto.Ticket;

public class TicketResponse extends Response {
    private ArrayList<Ticket> ticket;

    public ArrayList<Ticket> getTicket() {
        return ticket;
    }
}
