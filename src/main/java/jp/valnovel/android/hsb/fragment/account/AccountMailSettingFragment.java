/*
 * Shows the account's current email address and lets the user change it. onCreateView looks up the
 * views and loads the current address from ACCOUNT_EMAIL; handler parses the email field and shows
 * it. On submit, both new-address fields must be non-empty and equal, and then the address is
 * posted to ACCOUNT_UPDATE_EMAIL. That reply goes to submitHandler, which shows a dialog chosen by
 * the status. Keeping two handlers keeps the load reply and the submit reply from being parsed as
 * each other.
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
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.ia.R;

import org.json.JSONObject;

/**
 * account mail setting<br>
 * include mail change<br>
 *
 *
 */
public class AccountMailSettingFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	private View contentView;
	private Button submitButton;
	private EditText newMailAddressView;
	private EditText newMailAddress2View;

	private String url = MATConfig.ACCOUNT_EMAIL;
	private String updateUrl = MATConfig.ACCOUNT_UPDATE_EMAIL;

	private DTextView currentMailAddressView;
	private String currentMailAddress;
	private String newMail = null;

	/**
	 * Acts only on MSG_SUCCESS with a non-empty body; a failed load leaves the current-address
	 * view as it was.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MATConfig.MSG_SUCCESS) {
				if (msg.obj != null && !MATHelper.isEmpty(msg.obj.toString())) {
					parseResult(String.valueOf(msg.obj));
					inflateViewData();
				}
			}
		}
	};

	/**
	 * Does not check msg.what, so any message with a non-empty body is parsed as the submit reply.
	 * A parse error or an unexpected status shows the failure.
	 */
	private Handler submitHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null && !MATHelper.isEmpty(msg.obj.toString())) {
				try {
					JSONObject jsonObject = new JSONObject(
							String.valueOf(msg.obj));
					// A reply that parses but has no status field shows nothing at all.
					if (jsonObject != null && jsonObject.has("status")) {
						String status = jsonObject.getString("status");
						// 0200 confirms the change, and OK then goes back via MainActivity. 0006
						// shows the address-in-use notice. Any other status shows the failure.
						if ("0200".equals(status)) {
							MATAlertDialog.showAlertDialog(activity, null,
									R.string.change_email_successfully, 0,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											((MainActivity)getActivity()).back();
										}

									}, null, "OK", null);
						} else if ("0006".equals(status)) {// 邮箱已被使用
							MATAlertDialog.showAlertDialog(activity, null,
									R.string.change_email_in_use, 0,
									new DialogInterface.OnClickListener() {

										// OK on the in-use notice adds nothing, so the user stays
										// on the form to try another address.
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {

										}
									}, null, "OK", null);
						} else {
							MATAlertDialog.showAlertDialog(activity, R.string.fail, R.string.error);
						}
					}
				} catch (Exception e) {
					// Malformed JSON ends up here and shows the same failure alert as an unknown
					// status.
					MATAlertDialog.showAlertDialog(activity, R.string.fail, R.string.error);
				}
			}
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_res_id = R.string.account_mail_setting_title;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.account_mailset_fragment_layout,
				container, false);
		TouchDismissUtil.dismissTouchEvent(contentView);

		initComponent();
		// The load request sends only the user token parameters.
		String params = getUserTokenInfo();
		DataLoader dataLoader = new DataLoader(activity, url, handler);
		dataLoader.execute(params);
		return contentView;
	}

	private void initComponent() {
		currentMailAddressView = (DTextView) contentView
				.findViewById(R.id.account_mail_current_address);
		newMailAddressView = (EditText) contentView
				.findViewById(R.id.account_mail_new_address);

		newMailAddress2View = (EditText) contentView
				.findViewById(R.id.account_mail_new_address2);

		submitButton = (Button) contentView
				.findViewById(R.id.account_mail_submit_button);
		submitButton.setOnClickListener(this);
	}

	/**
	 * A missing or empty email field, or any parse error, leaves currentMailAddress at its
	 * previous value. On the first load that value is null, which inflateViewData then passes to
	 * setText.
	 */
	private void parseResult(String value) {
		try {
			JSONObject jsonObject = new JSONObject(value);
			if (jsonObject != null && jsonObject.has("email")
					&& !MATHelper.isEmpty(jsonObject.getString("email"))) {
				currentMailAddress = jsonObject.getString("email");
			}
		} catch (Exception e) {
		}

	}

	private void inflateViewData() {
		currentMailAddressView.setText(currentMailAddress);
	}

	@Override
	public void onClick(View v) {
		// The click sound plays before the fields are checked, so it also plays when the input is
		// rejected.
		HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
		switch (v.getId()) {
		case R.id.account_mail_submit_button:
			// checkNull returns true for invalid input, and invalid input is dropped with no
			// message to the user.
			if (!checkNull()) {
				newMail = newMailAddress2View.getText().toString().trim();
				parseSubmit();
			}
			break;
		}
	}

	private boolean checkNull() {
		return MATHelper.isEmpty(newMailAddressView.getText().toString())
				|| MATHelper.isEmpty(newMailAddress2View.getText().toString())
				|| !newMailAddressView.getText()
						.toString()
						.equals(newMailAddress2View.getText().toString());
	}

	private void parseSubmit() {
		// Both fields are equal here, so the first field's text is sent URL-encoded, without
		// trimming.
		String params = getUserTokenInfo()
				+ "&"
				+ String.format("new_email=%s", Uri.encode(newMailAddressView.getText()
						.toString()));
		// The reply goes to submitHandler rather than handler, so it is read as a status reply and
		// not as a current-address load.
		DataLoader dataLoader = new DataLoader(activity, updateUrl,
				submitHandler);
		dataLoader.execute(params);
	}

}
