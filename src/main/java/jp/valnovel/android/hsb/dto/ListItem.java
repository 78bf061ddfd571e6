/*
 * Getter-only record filled from JSON replies by field name, so snake_case names such as image_url
 * must match the reply keys.
 */
package jp.valnovel.android.hsb.dto;

/**
 * One entry of a list screen (news, schedule, blog, SNS, policy, video, photo frame, store,
 * discography) or of a detail answer. A field the answer leaves out stays 0 or null.
 */
public class ListItem {

	/**
	 * StoreFragment sends this id as store_id when it records a visit.
	 */
	private int id;
	private String title;
	private String date;
	private String image_url;
	private String url;
	private String description;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}
}
