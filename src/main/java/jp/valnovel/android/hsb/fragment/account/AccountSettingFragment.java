/*
 * Shows and changes the account's push, Facebook, Twitter and sound settings. Creating the view
 * restores the sound switch from HSBSoundPool and the Facebook and Twitter switches and labels
 * from names stored in DataStoreUtil, then asks the server for the current settings. The shared
 * handler applies push_set from that reply and also updates the two labels on request. Each push,
 * Facebook or Twitter toggle sends change_type and change_value to the update endpoint through
 * processSettingStatusChange, whose reply is never read, while the sound toggle changes only the
 * local sound pool.
 */
package jp.valnovel.android.hsb.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.facebook.model.GraphUser;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.StartActivity;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.MyFacebook;
import jp.valnovel.android.hsb.util.MyTwitter;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.ia.R;

import org.json.JSONObject;

public class AccountSettingFragment extends BaseFragment implements
		View.OnClickListener {
	// --------------------------------------
	// Variables
	// --------------------------------------

	private Switch pushSwitch;
	private Switch facebookSwitch;
	private Switch twitterSwitch;
	private Switch soundSwitch;

	private DTextView fb_email;
	private DTextView tw_user;
	/**
	 * Set by the push listener and by parseResult; inflateViewData copies it onto pushSwitch.
	 */
	private boolean pushIsChecked;

	private String url = MATConfig.ACCOUNT_SETTING;

	private String updateUrl = MATConfig.ACCOUNT_SETTING_UPDATE;

	// Store

	private DataStoreUtil ds = null;

	// Handler事件处理ID
	private final int SHOW_FB_EMAIL = 100;

	/**
	 * These label message codes share a switch with MATConfig.MSG_SUCCESS, and Java rejects
	 * duplicate case labels, so they must all differ from it.
	 */
	private final int HIDE_FB_EMAIL = 200;

	private final int SHOW_TW_USER = 300;

	private final int HIDE_TW_USER = 400;

	// --------------------------------------
	// Life Cycle Related Methods
	// --------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_res_id = R.string.account_setting_title;
		// Must run before onCreateView, because initComponent reads the stored Facebook and
		// Twitter names through ds.
		ds = DataStoreUtil.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.account_setting_fragment_layout, container, false);
		TouchDismissUtil.dismissTouchEvent(contentView);

		initComponent(contentView);

		DataLoader dataLoader = new DataLoader(activity, url, handler);
		// The settings request body is the token text alone.
		dataLoader.execute(new String[] { getUserTokenInfo() });

		return contentView;
	}

	private void initComponent(View contentView) {

		pushSwitch = (Switch) contentView
				.findViewById(R.id.account_setting_push_switch);
		facebookSwitch = (Switch) contentView
				.findViewById(R.id.account_setting_facebook_switch);
		twitterSwitch = (Switch) contentView
				.findViewById(R.id.account_setting_twitter_switch);

		// 显示文本
		fb_email = (DTextView) contentView
				.findViewById(R.id.account_setting_facebook_text);
		tw_user = (DTextView) contentView
				.findViewById(R.id.account_setting_twitter_text);

		soundSwitch = (Switch) contentView
		.findViewById(R.id.account_setting_sound_switch);
		
		//get state
		soundSwitch.setChecked(HSBSoundPool.INSTANCE.isEnable());
		
		// 推送开关监听器
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(
					CompoundButton buttonView, boolean isChecked) {
				//点击播放声音
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);

				//点击事件
				if (isChecked) {
					pushIsChecked = true;
					// change_type 1 is push, with value 1 for on and 0 for off; for example,
					// turning push off posts T&change_type=1&change_value=0.
					processSettingStatusChange(1, 1);
				} else {
					pushIsChecked = false;
					processSettingStatusChange(1, 0);
				}
			}
		});
		
		// sound 设定开关监听器
		soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The sound setting lives only in HSBSoundPool; no request is sent for it.
				HSBSoundPool.INSTANCE.enable(isChecked);
				//点击播放声音
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				
			}
		});

		// facebook 帐号绑定
		String email = ds.getDataFromDb("fb_email", null);
		// These setChecked calls run before the Facebook and Twitter listeners are attached, so
		// restoring the saved state sends no update and starts no login.
		if (email != null) {
			facebookSwitch.setChecked(true);
			fb_email.setText(email);
		}

		String username = ds.getDataFromDb("tw_username", null);

		if (username != null) {
			twitterSwitch.setChecked(true);
			tw_user.setText(username);
		}

		// facebook 帐号切换监听器，绑定或者解绑
		facebookSwitch.setOnCheckedChangeListener(new facebookCheckChange());

		// twitter 帐号切换监听器，绑定或者解绑
		twitterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(
					CompoundButton buttonView, boolean isChecked) {
				//点击播放声音
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);

				// 点击事件
				if (isChecked) {
					// The label appears only once the callback fires, and it reads the name stored
					// under tw_username rather than the callback argument; the update request
					// below is sent right away, before any name arrives.
					MyTwitter.getInstance().tw_getUsername(activity,
							new MyTwitter.FetchUsernameListener() {
								@Override
								public void fetchUsername(String name) {
									handler.sendEmptyMessage(SHOW_TW_USER);
								}
							});
					processSettingStatusChange(3, 1);
				} else {
					// Turning Twitter off logs out, clears the label and posts change_type 3 with
					// value 0.
					MyTwitter.getInstance().logout(activity);
					handler.sendEmptyMessage(HIDE_TW_USER);
					processSettingStatusChange(3, 0);
				}
			}
		});
	}

	// --------------------------------------
	// Other Event Handling Methods
	// --------------------------------------

	/**
	 * @Description: 解析返回的数据
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// The label messages come from the Facebook and Twitter listeners. The SHOW cases
			// reread the stored name with an empty-string default, so a missing entry clears the
			// label.
			switch (msg.what) {
			case SHOW_FB_EMAIL:
				fb_email.setText(ds.getDataFromDb("fb_email", ""));
				break;

			case HIDE_FB_EMAIL:
				fb_email.setText("");
				break;

			case SHOW_TW_USER:
				tw_user.setText(ds.getDataFromDb("tw_username", ""));
				break;

			case HIDE_TW_USER:
				tw_user.setText("");
				break;
			case MATConfig.MSG_SUCCESS:
				if (msg.obj != null && !MATHelper.isEmpty(msg.obj.toString())) {
					// Logs the whole reply at error level under TAG before parsing it.
					Log.e(TAG, msg.obj.toString());
					parseResult(String.valueOf(msg.obj));
					// Applying the value calls setChecked, which fires the push listener when the
					// state changes, so it plays a click and posts change_type 1 with the value
					// just received.
					inflateViewData();
				}
				break;
			}
		}
	};

	/**
	 * @Description: 解析push_set的值
	 */
	private void parseResult(String value) {
		// Only a non-empty push_set changes pushIsChecked: "1" turns it on and any other text
		// turns it off. A missing key or bad JSON keeps the earlier value.
		try {
			JSONObject jsonObject = new JSONObject(value);
			if (jsonObject != null && jsonObject.has("push_set")) {
				if (!MATHelper.isEmpty(jsonObject.getString("push_set"))) {
					pushIsChecked = "1".equals(jsonObject.getString("push_set"));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * @Description: 根据push_set设置推送开关
	 */
	private void inflateViewData() {
		if (pushIsChecked) {
			pushSwitch.setChecked(true);
		} else {
			pushSwitch.setChecked(false);
		}
	}

	// --------------------------------------
	// Inner and Anonymous Classes
	// --------------------------------------

	private class facebookCheckChange implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			//点击播放声音
			HSBSoundPool.INSTANCE
			.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);

			// 点击事件
			if (isChecked) {
				// 更改 fb 按钮状态,防止每次点击都触发登陆
				facebookSwitch.setOnCheckedChangeListener(null);
				// With the listener removed, forcing the switch off fires nothing; it stays off
				// until the login callback turns it on.
				facebookSwitch.setChecked(false);

				// The callback detaches the listener again while it turns the switch on, so that
				// change does not rerun this method, then attaches a fresh listener.
				activity.fetch_fb_email(new MyFacebook.UserInfoCallback() {
					@Override
					public void obtainUserInfo(GraphUser user, String token) {
						facebookSwitch.setOnCheckedChangeListener(null);
						facebookSwitch.setChecked(true);
						handler.sendEmptyMessage(SHOW_FB_EMAIL);
						facebookSwitch
								.setOnCheckedChangeListener(new facebookCheckChange());
					}
				});

                // This request is sent as soon as the fetch starts, whatever the login outcome.
                processSettingStatusChange(2, 1);

				// fb 登陆失败，恢复状态
				if (!facebookSwitch.isChecked()) {
					// If the callback has not yet turned the switch on, the listener is restored
					// here so later taps still work; if the callback already ran, it attached its
					// own listener.
					facebookSwitch
							.setOnCheckedChangeListener(new facebookCheckChange());
				}
			} else {
				// Turning Facebook off logs out through the activity, clears the label and posts
				// change_type 2 with value 0.
				activity.facebookLogout();
				handler.sendEmptyMessage(HIDE_FB_EMAIL);
				processSettingStatusChange(2, 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			return;
		}
	}

	/**
	 * Starts StartActivity with the boolean extra "logout" set to true.
	 */
	private void gotoStartActivity() {
		Intent intent = new Intent();
		intent.setClass(activity, StartActivity.class);
		intent.putExtra("logout", true);
		activity.startActivity(intent);
	}

	/**
     *
     *
     *  1 プッシュ
         2 facebook
         3 twitter
         change_value 0 無効 1 有効
     * @param change_type
     * @param change_value
     */
    private void processSettingStatusChange(int change_type,int change_value){
        // Example: with token text T and a Twitter unbind, the body is
        // T&change_type=3&change_value=0; String.valueOf turns a null token into the text "null".
        String params= new StringBuilder(String.valueOf(getUserTokenInfo()))
                .append("&")
                .append("change_type")
                .append("=")
                .append(change_type)
                .append("&")
                .append("change_value")
                .append("=")
                .append(change_value)
                .toString();
        // A bare Handler with no handleMessage override receives the reply, so the result is
        // discarded.
        DataLoader dataLoader = new DataLoader(activity, updateUrl, new Handler());
        dataLoader.execute(new String[] { params });
    }
}
