/*
 * Lets a signed-in user change the account password. A submit click plays a click sound and checks
 * that all three fields are filled and that both new-password fields match. It then builds a form
 * body from the user token and the two passwords and hands it to DataLoader along with
 * submitHandler. The handler reads the reply: a "0200" status opens a dialog whose OK button
 * returns through MainActivity.back(), and a failure reply shows a password-error or generic-fail
 * dialog.
 */
package jp.valnovel.android.hsb.fragment.account;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.response.Response;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.ia.R;

import org.json.JSONObject;

public class AccountPasswordSettingFragment extends BaseFragment implements
		View.OnClickListener {

	private Button submitButton;
	private EditText currentPassView;
	private EditText newPassView;
	private EditText newPass2View;
	private String updateUrl = MATConfig.ACCOUNT_PASSWORD_UPDATE;
	/**
	 * Holds the trimmed text of the second new-password field after the check passes; the request
	 * body is built from the untrimmed text of newPassView instead.
	 */
	private String newPassword = null;
	private String params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_res_id = R.string.account_pass_title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.account_passowrdset_fragment_layout, container, false);
		TouchDismissUtil.dismissTouchEvent(contentView);
		initComponent(contentView);
		return contentView;
	}

	private void initComponent(View contentView) {
		currentPassView = (EditText) contentView
				.findViewById(R.id.account_pass_current_pass);
		newPassView = (EditText) contentView
				.findViewById(R.id.account_pass_newpass);
		newPass2View = (EditText) contentView
				.findViewById(R.id.account_pass_newpass2);

		submitButton = (Button) contentView
				.findViewById(R.id.account_pass_submit_button);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		HSBSoundPool.INSTANCE
				.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
		switch (v.getId()) {
		case R.id.account_pass_submit_button:
			// checkNull returns true when input is unusable, so a request is sent only when it
			// returns false.
			if (!checkNull()) {
				newPassword = newPass2View.getText().toString().trim();
				parseSubmit();
			}
			break;
		}
	}

	/**
	 * Returns true, blocking submit, when any field is empty per MATHelper.isEmpty or when the two
	 * new-password fields differ. The comparison is exact and case-sensitive with no trimming, so
	 * "abc" and "abc " count as different.
	 */
	private boolean checkNull() {
		if (MATHelper.isEmpty(currentPassView.getText().toString())
				|| MATHelper.isEmpty(newPassView.getText().toString())||
				MATHelper.isEmpty(newPass2View.getText().toString()) || 
				!newPassView.getText().toString().equals(newPass2View.getText().toString())				
				) {
			return true;
		}
		return false;
	}

	/**
	 * Example: with token text T, current password "a&b" and new password "x y", the body is
	 * T&pre_password=a%26b&new_password=x%20y. Uri.encode escapes "&" and "=", so field text
	 * cannot add or split parameters, and String.valueOf turns a null token into the text "null".
	 */
	private void parseSubmit() {
		// The body is the user token string, then "&", then pre_password and new_password with the
		// field text URL-encoded.
		params = new StringBuilder(String.valueOf(getUserTokenInfo()))
				.append("&")
				.append(String.format("pre_password=%s&new_password=%s", Uri.encode(currentPassView.getText().toString()),Uri.encode(newPassView.getText().toString())))
				.toString();
		// DataLoader runs with the body as its only argument and reports back by posting to
		// submitHandler; every click that passes the check starts a new loader.
		DataLoader dataLoader = new DataLoader(activity, updateUrl, submitHandler);
		dataLoader.execute(new String[] { params });
	}

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the fragment.
	 */
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Code 2000 carries a "0200" reply, parsed as JSON; code 0 with a reply (handled below)
			// is a failure that DataLoader did not already show.
			case MATConfig.MSG_SUCCESS:
				if (msg.obj != null && !MATHelper.isEmpty(msg.obj.toString())) {
					try {
						// Malformed JSON throws here and the empty catch swallows it, so the user
						// sees no dialog.
						JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
						if (jsonObject != null && jsonObject.has("status")) {
							// Success is only the string status "0200". Any other status, a missing
							// key or a parse error shows nothing.
							if ("0200".equals(jsonObject.getString("status"))) {
								// The message is R.string.change_psd_successfully with no title;
								// pressing "OK" casts the host to MainActivity and goes back one
								// screen.
								MATAlertDialog.showAlertDialog(activity, null, R.string.change_psd_successfully, 0,new DialogInterface.OnClickListener(){
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										((MainActivity)getActivity()).back();
									}}, null, "OK", null);
							}
						}
					} catch (Exception e) {	}
				}
				break;
			case 0:
				// An unlisted status (0005: wrong current password). Without a reply (offline)
				// DataLoader has already told the user.
				if (msg.obj != null) {
					// A null parse result, like any status other than STATUS_PASSWORD_ERROR,
					// selects the generic R.string.fail message under the R.string.error title.
					Response res = GsonUtils.string2Obj(String.valueOf(msg.obj), Response.class);
					MATAlertDialog.showAlertDialog(activity, res != null && Response.STATUS_PASSWORD_ERROR.equals(res.getStatus())
							? R.string.password_error : R.string.fail, R.string.error);
				}
				break;
			}
		}
	};
}
