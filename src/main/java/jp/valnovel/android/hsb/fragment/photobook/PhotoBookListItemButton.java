/*
 * An image slot that fills its area with CENTER_CROP, cropping the photo rather than leaving bars.
 */
package jp.valnovel.android.hsb.fragment.photobook;

import android.content.Context;
import android.widget.ImageView;

import jp.valnovel.android.hsb.dto.PhotoBookItemPiece;

/**
 * One photo slot of a PhotoBookListItemView, carrying the piece it shows.
 */
public class PhotoBookListItemButton extends ImageView
{

	/**
	 * Set and cleared by PhotoBookListItemView.addView, so a click listener can get the photo
	 * shown through getPiece.
	 */
	PhotoBookItemPiece piece;

	public PhotoBookListItemButton(Context context)
	{
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public PhotoBookItemPiece getPiece()
	{
		return piece;
	}
}
