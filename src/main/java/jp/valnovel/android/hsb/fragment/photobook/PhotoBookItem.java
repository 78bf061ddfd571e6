/*
 * One row of the photo book, built by PhotoBookTemplates.addData. There, pieces has exactly
 * photoNum entries and aspectRatio matches that count.
 */
package jp.valnovel.android.hsb.fragment.photobook;

import jp.valnovel.android.hsb.dto.PhotoBookItemPiece;

/**
 * One row of the photo book list: photoNum photos, laid out by PhotoBookListItemView, with the
 * row height aspectRatio times its width.
 */
public class PhotoBookItem
{
	int photoNum;
	float aspectRatio;
	PhotoBookItemPiece[] pieces;
}
