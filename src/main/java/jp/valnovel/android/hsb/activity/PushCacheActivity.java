/*
 * Receives a push's type and id as string extras and decides how to deliver them. If either value
 * fails to parse or equals -1, it returns early. When MainActivity is on top, PushJump opens the
 * target at once. Otherwise the pair is stored for MainActivity to read on resume, and either the
 * other screens are closed down to the main one or StartActivity is launched first. The activity
 * then finishes itself.
 */
package jp.valnovel.android.hsb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.util.ScreenManager;

public class PushCacheActivity extends FragmentActivity {
	public static final String MESSAGE_TYPE = "type";
    public static final String PUSH_ID = "push_id";
    /**
     * When this stored flag is true, every tracked activity is popped before routing begins.
     */
    public static final String HOME_CLICK = "home_click";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getExtras();
		int type = -1;
		int id =-1;
		try {
			// Integer.parseInt throws NumberFormatException for a missing or non-numeric string,
			// and the catch below returns on it.
			type = Integer.parseInt(bundle.getString(MESSAGE_TYPE));
			id = Integer.parseInt(bundle.getString(PUSH_ID));
			if (type == -1 || id == -1) {
				return;
			}
		} catch (NumberFormatException e) {
			return;
		}
		if(DataStoreUtil.getInstance(this).getBooleanFromDb(HOME_CLICK, false)) {
			ScreenManager.getScreenManager().popAllActivity();
			MATLog.d(Valnovel_Test_P2.TAG, "home_click popAllActivity restart!");
		}
		if (ScreenManager.getScreenManager().containsMainActivity()) {
			if(ScreenManager.getScreenManager().currentActivity() instanceof MainActivity){
					new PushJump(this, type, id);
			} else {
				storePushInfo(this, type, id);
				ScreenManager.getScreenManager().popAllActivityWithOutMain();
			}
		} else if (ScreenManager.getScreenManager().containsStartActivity()) {
			storePushInfo(this, type, id);
		} else {
			// No app screen is open, so the app is started and the pair is stored for MainActivity
			// to pick up.
			startApp();
			storePushInfo(this, type, id);
		}
		finish();
	}
	
	/**
	 * Writes the same two keys that MainActivity.checkPushJump reads and then resets to -1.
	 */
	private void storePushInfo(Context context, int type, int id) {
		DataStoreUtil db = DataStoreUtil.getInstance(context);
		db.writeIntToDb(MESSAGE_TYPE, type);
		db.writeIntToDb(PUSH_ID, id);
	}
	
	private void startApp() {
		Intent intent = new Intent(this, StartActivity.class);
		this.startActivity(intent);
	}
}
