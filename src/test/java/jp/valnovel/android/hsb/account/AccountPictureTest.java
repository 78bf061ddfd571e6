/*
 * Drives the account screen's picture features against the stub server: the icon by camera then
 * crop, up to five pager photos, deletion with the trash, and an album pick returned as a content
 * address. takePicture answers the pick dialog and the camera intent by writing a real JPEG at the
 * path the intent asked for. uploadSlot finds the pager page that accepts taps, and serverPhotoIds
 * reads what the server holds. Each step waits on both the server state and the screen, so no
 * assertion runs before an upload's answer has been drawn.
 */
package jp.valnovel.android.hsb.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.valnovel.android.hsb.util.SelectPictureTool;
import jp.valnovel.android.ia.R;
import stubserver.AccountEndpoints;

public class AccountPictureTest extends AccountTestBase {

	/** Chooses "camera" in the picture dialog; the camera writes a picture where it was asked to. */
	private void takePicture() throws Exception {
		// Acts on the latest alert dialog, so callers must first tap something that opens the
		// picture dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(SelectPictureTool.TYPE_CAMERA);
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The JPEG is written before the result is delivered because the result carries no data;
		// the app can find the picture only at the EXTRA_OUTPUT path it chose.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	private List<String> serverPhotoIds() {
		List<String> ids = new ArrayList<String>();
		// The photo ids are copied into a new list under the state's lock, so a caller polling its
		// size or contents holds a list that no later server change can alter.
		synchronized (server.state()) {
			for (AccountEndpoints.Photo p : account().photos) {
				ids.add(p.photo_id);
			}
		}
		return ids;
	}

	/** The pager's upload slot: the one page whose picture takes taps. */
	private View uploadSlot(ViewPager pager) {
		// When the slot exists it is the adapter's last page, and the pager keeps child views only
		// for pages near the current one, so paging to the end first puts the slot among the
		// children.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		waitFor(() -> true);
		// Children are not in page order, so the slot is recognised by having a click listener
		// rather than by index; null means every laid-out page is a photo, as after the fifth
		// upload.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View image = pager.getChildAt(i).findViewById(R.id.image);
			if (image.hasOnClickListeners()) {
				return image;
			}
		}
		return null;
	}

	@Test
	public void aPickedIconAndPhotosAreUploadedShownOnTheNextVisitAndTheTrashDeletes() throws Exception {
		openAccount("Picfan");

		// Icon: pick, crop, upload, shown.
		tap(R.id.account_top_icon_img);
		// The icon tap opens the same pick dialog, and after the camera answers, the app asks for
		// a crop, which is the next started activity.
		takePicture();
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop returns the picture inline in the "data" extra; its 60 px width is what
		// identifies the uploaded icon on screen, both now and on the next visit.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		waitFor(() -> account().icon != null);
		waitFor(() -> ((ImageView) view(R.id.account_top_icon_img)).getDrawable().getIntrinsicWidth() == 60);

		// Photos: five fill the pager and the upload slot goes.
		ViewPager pager = (ViewPager) view(R.id.account_pager);
		for (int n = 1; n <= 5; n++) {
			uploadSlot(pager).performClick();
			takePicture();
			// The loop variable is copied into a final local so the lambda can capture it; for n =
			// 3 the wait needs 3 server ids and 4 pages (3 photos plus the slot), and for n = 5 it
			// needs 5 and 5, the slot gone.
			final int count = n;
			// the upload's loading dialog closes when its answer reaches the pager (the 5th leaves the count at 5)
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
					&& serverPhotoIds().size() == count && pager.getAdapter().getCount() == Math.min(count + 1, 5));
		}
		// With five photos no page takes taps, so uploadSlot returns null.
		assertEquals(null, uploadSlot(pager));

		// The trash deletes the photo on the current page; the upload slot comes back.
		String last = serverPhotoIds().get(4);
		assertEquals(View.VISIBLE, view(R.id.account_trash).getVisibility());
		tap(R.id.account_trash);
		waitFor(() -> serverPhotoIds().size() == 4);
		assertFalse(serverPhotoIds().contains(last));
		// Back at four photos there is room again, so a tappable slot reappears.
		assertNotNull(uploadSlot(pager));

		// Coming back, the icon (60 wide) and the photos come from the server as they were uploaded.
		main.back();
		tapAccountIcon();
		String path = account().photos.get(0).photo_url;
		// Photo paths are relative, so the disc cache is keyed by the stub server's base url
		// joined to the path.
		File photo = ImageLoader.getInstance().getDiscCache().get(server.state().url + path);
		waitFor(() -> ((ImageView) view(R.id.account_top_icon_img)).getDrawable().getIntrinsicWidth() == 60 && photo.exists());
		synchronized (server.state()) {
			// A byte-for-byte match shows the cached download is exactly what the server stored
			// for that path.
			assertArrayEquals(server.state().files.get(path), Files.readAllBytes(photo.toPath()));
		}
	}

	@Test
	public void anAlbumPictureGivenAsAContentAddressIsUploadedAsPicked() throws Exception {
		openAccount("Albumfan");
		ViewPager pager = (ViewPager) view(R.id.account_pager);

		// the gallery answers with a content address (which the app reads at its new provider)
		uploadSlot(pager).performClick();
		// The album choice starts a pick whose answer is delivered below with a content address.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(SelectPictureTool.TYPE_ALBUM);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		// The stream is registered under a different authority from the address the gallery
		// returns, so the upload succeeds only if the app reads the picture through the registered
		// authority.
		shadowOf(main.getContentResolver()).registerInputStream(
				Uri.parse("content://com.google.android.gallery3d.provider/picasa/item/7"), new ByteArrayInputStream(jpg.toByteArray()));
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.gallery3d.provider/picasa/item/7")));
		// One photo plus the upload slot makes two pages.
		waitFor(() -> serverPhotoIds().size() == 1 && pager.getAdapter().getCount() == 2);
		synchronized (server.state()) {
			// 400 x 300, halved until it fits 160
			BufferedImage sent = ImageIO.read(new ByteArrayInputStream(server.state().files.get(account().photos.get(0).photo_url)));
			// Comparing one "WxH" string shows both dimensions in a failure; 400 halved once is
			// 200, still over 160, and halved again is 100, with the height following to 75.
			assertEquals(100 + "x" + 75, sent.getWidth() + "x" + sent.getHeight());
		}
	}
}
