/*
 * Launcher activity that swaps registration screens in one container. onCreate puts
 * RegisterFragment there, turnToNextFragment slides in the next screen and keeps the previous one
 * on the back stack, and back pops it. A fragment that picks a picture registers its
 * SelectPictureTool here, so the picture result reaches it.
 */
package jp.valnovel.android.hsb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import jp.valnovel.android.hsb.fragment.startup2.RegisterFragment;
import jp.valnovel.android.hsb.util.SelectPictureTool;
import jp.valnovel.android.ia.R;

/**
 * Launcher screen. Hosts the registration fragments in start_content_area, each further screen on
 * the back stack; RegisterFragment moves on to MainActivity when a login is stored.
 */
public class StartActivity extends BaseActivity {

	/**
	 * Set by a fragment before it starts a picture pick; while it is null, results go only to the
	 * superclass.
	 */
	private SelectPictureTool photoTool = null;

	public void setPhotoTool(SelectPictureTool photoTool) {
		this.photoTool = photoTool;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CheckReleased has already restarted the app.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.start_layout);
		// The first screen is not added to the back stack, so pressing back there leaves the
		// activity instead of showing an empty container.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.start_content_area, new RegisterFragment()).commit();
	}

	public void turnToNextFragment(Fragment fragment) {
		// Each call adds one back stack entry, so back() and the system back key both return to
		// the screen before it.
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.right_in, R.anim.right_out)
				.replace(R.id.start_content_area, fragment)
				.addToBackStack(null).commit();
	}

	public void back() {
		getSupportFragmentManager().popBackStack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The tool sees every result before the superclass handles it.
		if (photoTool != null) {
			photoTool.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
