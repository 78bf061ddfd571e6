/*
 * Lays out one photo book row of up to three photos. The constructor creates all three
 * PhotoBookListItemButton slots once. addView fills them in index order, and its last index sets
 * photoNum. onMeasure and onLayout both take each slot's rectangle from getSlot, so sizes and
 * positions always match.
 */
package jp.valnovel.android.hsb.fragment.photobook;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import jp.valnovel.android.hsb.dto.PhotoBookItemPiece;
import jp.valnovel.android.hsb.util.ImageLoadUtil;

/**
 * One row of the photo book list. Its height is aspectRatio times its width, and the photos
 * share it by their count: one fills it, two stand side by side, three are one large on the left
 * and two stacked on the right.
 */
public class PhotoBookListItemView extends ViewGroup
{

	private static final int MAX_PHOTOS = 3;

	private float aspectRatio;
	private int photoNum;

	public PhotoBookListItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Rows with fewer photos hide the unused slots instead of removing them, so one view can
		// be reused for any row.
		for (int i = 0; i < MAX_PHOTOS; i++)
		{
			addView(new PhotoBookListItemButton(context));
		}
	}

	public void setAspectRatio(float aspectRatio)
	{
		this.aspectRatio = aspectRatio;
		requestLayout();
	}

	/**
	 * Index 0 starts a new row, so the slots of the row this view showed before are emptied.
	 */
	public void addView(PhotoBookItemPiece piece, int index)
	{
		if (index == 0)
		{
			for (int i = 0; i < MAX_PHOTOS; i++)
			{
				((PhotoBookListItemButton) getChildAt(i)).piece = null;
				getChildAt(i).setVisibility(View.GONE);
			}
		}
		PhotoBookListItemButton button = (PhotoBookListItemButton) getChildAt(index);
		button.piece = piece;
		button.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(piece.getImage_url(), button, ImageLoadUtil.mDisplayOptions);
		// photoNum becomes index + 1, so pieces must be added in order from 0. For example, adding
		// indexes 0 and 1 gives photoNum 2 and the side-by-side layout.
		photoNum = index + 1;
		requestLayout();
	}

	public void setOnItemClick(OnClickListener listener)
	{
		for (int i = 0; i < MAX_PHOTOS; i++)
		{
			getChildAt(i).setOnClickListener(listener);
		}
	}

	private Rect getSlot(int index, int width, int height)
	{
		switch (photoNum)
		{
		case 1:
			return new Rect(0, 0, width, height);
		case 2:
			// For width 600, index 0 spans 0–300 and index 1 spans 300–600.
			return new Rect(index * width / 2, 0, (index + 1) * width / 2, height);
		default:
			if (index == 0)
			{
				return new Rect(0, 0, width * 2 / 3, height);
			}
			// For width 900 and height 600, index 0 takes 0–600 on the left. Index 1 takes 600–900
			// by 0–300, and index 2 takes 600–900 by 300–600.
			return new Rect(width * 2 / 3, (index - 1) * height / 2, width, index * height / 2);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// aspectRatio is 0 until setAspectRatio is called, and the row's height is then 0.
		int height = (int) (width * aspectRatio);
		// Only the shown slots are measured; the hidden ones are GONE and take no space.
		for (int i = 0; i < photoNum; i++)
		{
			Rect slot = getSlot(i, width, height);
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(slot.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(slot.height(), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < photoNum; i++)
		{
			// Slots are computed from this view's own size, the same width and height onMeasure
			// used.
			Rect slot = getSlot(i, r - l, b - t);
			getChildAt(i).layout(slot.left, slot.top, slot.right, slot.bottom);
		}
	}
}
