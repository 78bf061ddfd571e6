/*
 * Runs the first screen once under Robolectric with native graphics and reports on it. After the
 * main looper has run, print walks the visible view tree and writes a line for each field, button,
 * text and clickable image. Then the decor view is drawn into an ARGB bitmap and saved as a PNG
 * under target.
 */
package jp.valnovel.android.hsb;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.valnovel.android.hsb.activity.StartActivity;
import stubserver.StubServer;

/**
 * The start command (README): starts the stub server, lets Robolectric create the application and
 * the launcher activity, prints what the first screen shows and saves a screenshot. Asserts
 * nothing; surefire leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started first, so the server is already up when setup creates the activity.
		StubServer.start();
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Runs what setup posted to the main thread, so the printed tree and the screenshot
		// include it.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("First screen: " + activity.getClass().getSimpleName());
		print(root);
		// Sized to the decor view after setup; native graphics mode makes draw produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		// Creates the target directory if needed; on an existing directory mkdirs just returns
		// false.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality of 100 has no effect on lossless PNG output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void print(View v) {
		// A hidden or gone view is skipped along with its whole subtree, so only what the user can
		// see is printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText and Button are TextView subclasses, so they are tested before the plain
		// TextView branch.
		if (v instanceof EditText) {
			System.out.println("  field: " + ((EditText) v).getHint());
		} else if (v instanceof Button) {
			System.out.println("  button: " + ((Button) v).getText());
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) v).getText());
		} else if (v instanceof ImageView && v.isClickable()) {
			System.out.println("  image button");
		}
		// Children are visited depth-first in child order, after the group's own line if it has
		// one.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
