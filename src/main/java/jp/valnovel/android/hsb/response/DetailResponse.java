/*
 * Wraps a single ListItem; getDetail returns null until the field is set.
 */
package jp.valnovel.android.hsb.response;

import jp.valnovel.android.hsb.dto.ListItem;

/**
 * Answer holding one item under "detail" (news detail, feedback page text).
 */
public class DetailResponse extends Response {

	private ListItem detail;

	public ListItem getDetail() {
		return detail;
	}
}
