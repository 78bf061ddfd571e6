/*
 * Holds a reply's friend_list of ArtistLocation entries; the getter returns the held list itself.
 */
package jp.valnovel.android.hsb.response;

import java.util.ArrayList;

import jp.valnovel.android.hsb.dto.ArtistLocation;

public class ArtistFriendsResponse extends Response {
    private ArrayList<ArtistLocation> friend_list;

    public ArrayList<ArtistLocation> getFriend_list() {
        return friend_list;
    }
}
