/*
 * Turns a flat list of photos into photo book rows. Row templates cycle through 3, 1 and 2 photos,
 * each with the height ratio that suits its count. getPhotoNumForTemplates tells how many photos
 * to ask the server for per page. addData then appends rows for the new photos to the list the
 * adapter shows.
 */
package jp.valnovel.android.hsb.fragment.photobook;

import java.util.List;

import jp.valnovel.android.hsb.dto.PhotoBookItemPiece;

/**
 * The row templates of the photo book list, taken in turn: a row of 3 photos, then 1, then 2.
 */
public class PhotoBookTemplates
{

	private static final int[] PHOTO_NUMS = { 3, 1, 2 };

	/**
	 * Row height / width by photo count (index 0 for one photo), so that every photo is square
	 * but the single one, which is 4:3.
	 */
	private static final float[] ASPECT_RATIOS = { 0.75f, 0.5f, 2f / 3 };

	/**
	 * Rows one request asks photos for.
	 */
	private static final int TEMPLATES_PER_PAGE = 6;

	/**
	 * The photos that fill TEMPLATES_PER_PAGE rows starting at row index start.
	 */
	public static int getPhotoNumForTemplates(int start)
	{
		int photoNum = 0;
		for (int i = start; i < start + TEMPLATES_PER_PAGE; i++)
		{
			// start must not be negative, since a negative i gives a negative index. For start 0
			// the sum is 3+1+2+3+1+2 = 12, and because six rows are two full cycles every start
			// gives 12.
			photoNum += PHOTO_NUMS[i % PHOTO_NUMS.length];
		}
		return photoNum;
	}

	/**
	 * Lays the pieces after those the rows already hold into new rows. The last row takes only
	 * what is left, e.g. 2 pieces where its template wants 3.
	 */
	public static void addData(List<PhotoBookItem> items, List<PhotoBookItemPiece> pieces)
	{
		int placed = 0;
		for (PhotoBookItem item : items)
		{
			placed += item.photoNum;
		}
		// Pieces already placed are skipped, so the caller passes the whole list each time. With
		// empty pieces, or no new ones, nothing is added.
		while (placed < pieces.size())
		{
			PhotoBookItem item = new PhotoBookItem();
			// The template comes from the row count, e.g. 8 pieces on an empty list give rows of
			// 3, 1, 2 and then 2. The next call starts at row 4, which is a 1-photo template, and
			// does not fill the short row.
			item.photoNum = Math.min(PHOTO_NUMS[items.size() % PHOTO_NUMS.length], pieces.size() - placed);
			// The ratio follows the actual count, so a short row of 2 gets the two-photo ratio
			// 0.5.
			item.aspectRatio = ASPECT_RATIOS[item.photoNum - 1];
			item.pieces = pieces.subList(placed, placed + item.photoNum).toArray(new PhotoBookItemPiece[item.photoNum]);
			items.add(item);
			placed += item.photoNum;
		}
	}
}
