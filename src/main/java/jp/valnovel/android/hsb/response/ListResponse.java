/*
 * Wraps a list of ListItem entries; getList hands back the held list, null until set.
 */
package jp.valnovel.android.hsb.response;

import java.util.ArrayList;

import jp.valnovel.android.hsb.dto.ListItem;

/**
 * Answer of the list screens: the items under "list".
 */
public class ListResponse extends Response {

	private ArrayList<ListItem> list;

	public ArrayList<ListItem> getList() {
		return list;
	}
}
