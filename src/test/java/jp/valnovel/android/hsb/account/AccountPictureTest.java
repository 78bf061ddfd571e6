package jp.valnovel.android.hsb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.valnovel.android.hsb.util.SelectPictureTool;
import jp.valnovel.android.ia.R;
import stubserver.AccountEndpoints;

public class AccountPictureTest extends AccountTestBase {

	private int picks;

	/** The device's gallery: each picture's URI names its file. */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			String path = uri.getLastPathSegment();
			c.addRow(new Object[] { path, new File(path).getName() });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Chooses "album" in the picture dialog and returns a new picture from the gallery. */
	private void pickFromAlbum() throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(SelectPictureTool.TYPE_ALBUM);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File file = new File(main.getCacheDir(), "gallery" + (++picks) + ".jpg");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
		if (picks == 1) {
			Robolectric.setupContentProvider(Gallery.class, "test.gallery");
		}
		Uri uri = Uri.parse("content://test.gallery/images/" + Uri.encode(file.getAbsolutePath()));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private List<String> serverPhotoIds() {
		List<String> ids = new ArrayList<String>();
		synchronized (server.state()) {
			for (AccountEndpoints.Photo p : account().photos) {
				ids.add(p.photo_id);
			}
		}
		return ids;
	}

	/** The pager's upload slot: the one page whose picture takes taps. */
	private View uploadSlot(ViewPager pager) {
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		waitFor(() -> true);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View image = pager.getChildAt(i).findViewById(R.id.image);
			if (image.hasOnClickListeners()) {
				return image;
			}
		}
		return null;
	}

	@Test
	public void aPickedIconAndPhotosAreUploadedAndTheTrashDeletes() throws Exception {
		openAccount("Picfan");

		// Icon: pick, crop, upload, shown.
		tap(R.id.account_top_icon_img);
		pickFromAlbum();
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		waitFor(() -> account().icon != null);
		waitFor(() -> ((ImageView) view(R.id.account_top_icon_img)).getDrawable() instanceof BitmapDrawable);

		// Photos: five fill the pager and the upload slot goes.
		ViewPager pager = (ViewPager) view(R.id.account_pager);
		for (int n = 1; n <= 5; n++) {
			uploadSlot(pager).performClick();
			pickFromAlbum();
			final int count = n;
			waitFor(() -> serverPhotoIds().size() == count && pager.getAdapter().getCount() == Math.min(count + 1, 5));
		}
		pager.setCurrentItem(4);
		waitFor(() -> true);
		assertEquals(null, uploadSlot(pager));

		// The trash deletes the photo on the current page; the upload slot comes back.
		String last = serverPhotoIds().get(4);
		assertEquals(View.VISIBLE, view(R.id.account_trash).getVisibility());
		tap(R.id.account_trash);
		waitFor(() -> serverPhotoIds().size() == 4);
		assertTrue(!serverPhotoIds().contains(last));
		waitFor(() -> uploadSlot(pager) != null);
		assertNotNull(uploadSlot(pager));
		assertEquals(5, pager.getAdapter().getCount());
	}
}
