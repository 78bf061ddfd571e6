/*
 * Collects a password and user name for an account whose email and registration type are fixed
 * when the fragment is constructed, and submits them as a registration request. A tap on the
 * register button runs regestUser, which checks both trimmed fields, builds the form map and posts
 * it through the hosting BaseActivity with a RegisterUserListener. On a "0200" status the listener
 * copies the returned user id, token and top image URL into MATConfig's static fields, persists
 * the id and token, and opens MainActivity. onCreate must run before onCreateView and regestUser,
 * since both use the mActivity it captures.
 */
package jp.valnovel.android.hsb.fragment.startup;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.StartActivity;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.UserRegistResponse;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.ia.R;

/**
 * 用户注册(userName，password)
 */
public class UserRegistDetailFragment extends BaseFragment {
	private BaseActivity mActivity = null;
	private EditText mEtRegistPwd = null, mEtRegistUserName = null;
	private String email = null;
	private DTextView emailTv;
	/**
	 * One listener serves both clickable views and dispatches on the view id; the head area clears
	 * the StartActivity photo tool before going back.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_head_area:
				((StartActivity) activity).setPhotoTool(null);
				((StartActivity) activity).back();
				break;
			case R.id.iv_login_regist_btn:
				regestUser();
				break;
			default:
				break;
			}
		}

	};
	private int registType;
	
	/**
	 * The email is only displayed and sent, never edited on this screen; the type is sent as
	 * regist_type in string form.
	 */
	public UserRegistDetailFragment(String email,int type) {
		this.email = email;
		this.registType = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with no parent, so layout parameters that would come from the container are not
		// applied to the root view.
		View mContextView = LayoutInflater.from(mActivity).inflate(
				R.layout.login_regist_fragment_layout2, null, false);
		TouchDismissUtil.dismissTouchEvent(mContextView);
		init(mContextView);
		return mContextView;
	}

	private void init(View mContextView) {
		emailTv = (DTextView) mContextView.findViewById(R.id.tv_user_email);
		emailTv.setText(email);
		mContextView.findViewById(R.id.ll_head_area).setOnClickListener(
				clickListener);
		mEtRegistPwd = (EditText) mContextView.findViewById(R.id.et_regist_pwd);
		// Keyboard navigation moves from the password field down to the user name field.
		mEtRegistPwd.setNextFocusDownId(R.id.et_regist_user_name);
		mEtRegistUserName = (EditText) mContextView.findViewById(R.id.et_regist_user_name);
		mContextView.findViewById(R.id.iv_login_regist_btn).setOnClickListener(
				clickListener);
	}
	/**
	 * 用户注册操作
	 */
	protected void regestUser() {
		// Both fields are trimmed, so input of only spaces counts as empty and stops the request
		// with a debug toast.
		String userName = mEtRegistUserName.getText().toString().trim();
		String password = mEtRegistPwd.getText().toString().trim();
		if(userName.isEmpty()){
			MATHelper.showDebugToastMsg(activity, "user name is null!");
			return;
		}
		if(password.isEmpty()){
			MATHelper.showDebugToastMsg(activity, "password is null!");
			return;
		}
		// All values travel as strings, so the numeric registration type and artist id are
		// converted; the email comes from the constructor, not from this screen.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("regist_type", String.valueOf(registType));
		map.put("artist_id", String.valueOf(MATConfig.ARTIST_ID));
		map.put("email", email);
		map.put("os_version", android.os.Build.VERSION.RELEASE);
		map.put("device_type", "2");
		map.put("password", password);
		map.put("user_name", userName);
		
		// The push registration id is read at send time and put into the request as returned.
		String deviceToken = GCMRegistrar.getRegistrationId(mActivity);
		map.put("device_token", deviceToken);
		mActivity.postData(new RegisterUserListener(mActivity), "user/regist", map, true);
	}
	/**
	 * 设定用户图像
	 */
	protected void setUserImage() {
	}
	
	private class RegisterUserListener implements ResponseListener {
		BaseActivity activity;

		public RegisterUserListener(BaseActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onResponse(String result) {
			// When parsing gives null the response is dropped with no message; statuses other than
			// "0200" are likewise ignored.
			UserRegistResponse res = GsonUtils.string2Obj(result,
					UserRegistResponse.class);
			if(res == null){
				return;
			}
			if ("0200".equals(res.getStatus())) {
				MATConfig.USER_ID = res.getUser_id();
				MATConfig.USER_TOKEN = res.getUser_token();
				MATConfig.TOP_IMAGE_URL = res.getTop_img_url();
				// The session is persisted only when both id and token arrived, although the
				// static fields are set either way; the facebook login flag is written as 0 along
				// with them.
				if(MATConfig.USER_ID != null && MATConfig.USER_TOKEN != null){
					DataStoreUtil ds = DataStoreUtil.getInstance(activity);
					ds.setDataInDb("tag_userid", MATConfig.USER_ID);
					ds.setDataInDb("tag_usertoken", MATConfig.USER_TOKEN);
					ds.writeIntToDb("tag_facebook_login", 0);
				}
				// MainActivity is launched on any "0200", even when the id or token was missing
				// and nothing was persisted.
				MainActivity.launch(UserRegistDetailFragment.this.mActivity, new Intent());
			}

		}
	};
}
