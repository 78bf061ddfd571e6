/*
 * Record of one ticket seller site, getter-only and filled by field name; type is free text that
 * callers compare as a string.
 */
package jp.valnovel.android.hsb.dto;

public class Ticket {
    private int ticket_site_id;
    private String ticket_site_name;
    private String ticket_site_url;
    private String type;

    public int getTicket_site_id() {
        return ticket_site_id;
    }

    public String getTicket_site_name() {
        return ticket_site_name;
    }

    public String getTicket_site_url() {
        return ticket_site_url;
    }

    public String getType() {
        return type;
    }
}
