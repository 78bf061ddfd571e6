/*
 * Lets a user ask for their transfer ID to be sent to an email address. Tapping the send button
 * trims the entered email, checks its format, and issues a GET to "user/forget_transfer_id"
 * through the hosting BaseActivity with the address, app name and locale language.
 * EmailTransferIdResponse reports "0018" as an error dialog and "0200" as a success dialog whose
 * button returns to the previous screen by clicking the head area.
 */
package jp.valnovel.android.hsb.fragment.startup2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Locale;

import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.activity.StartActivity;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.Response;
import jp.valnovel.android.hsb.util.FormatCheckUtil;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.ia.R;

public class ForgotIdFragment extends Fragment {
	private BaseActivity mActivity = null;
	private EditText emailEt;
	private String email;
	private View headArea = null;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.forgot_id_btn:
				// The trimmed email is stored in the field before validation, so it holds the last
				// attempt even when that attempt is rejected.
				email = emailEt.getText().toString().trim();
				getTransferId(email);
				break;
			case R.id.ll_head_area:
				((StartActivity)getActivity()).back();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mContextView = LayoutInflater.from(mActivity).inflate(
				R.layout.forgot_id_layout, null, false);
		init(mContextView);
		return mContextView;
	}

	private void init(View mContextView) {
		emailEt = (EditText) mContextView.findViewById(R.id.forgot_id_edittext);
		ImageView emailIdBtn = (ImageView) mContextView
				.findViewById(R.id.forgot_id_btn);
		emailIdBtn.setOnClickListener(clickListener);
		// Shows the Japanese button image when the device language is Japanese, and the default
		// image otherwise.
		if (!isJa()) {
			emailIdBtn.setImageResource(R.drawable.email_transfer_id_btn);
		} else {
			emailIdBtn.setImageResource(R.drawable.email_transfer_id_btn_jp);
		}
		headArea = mContextView.findViewById(R.id.ll_head_area);
		headArea.setOnClickListener(clickListener);
	}
	private boolean isJa() {
		Configuration con = getResources().getConfiguration();
		Locale locale = con.locale;
		String lang = locale.getLanguage();
		MATLog.d(Valnovel_Test_P2.TAG, lang);
		// Checked by suffix: a Japanese locale gives the language "ja", which ends with "ja" and
		// returns true, while "en" returns false.
		return lang.endsWith("ja");
	}
	/**
	 * Requests the transfer ID to be sent to the given email address.
	 */
	private void getTransferId(String email) {
		// Email Address check.
		if (email == null || email.isEmpty()
				|| !FormatCheckUtil.isEmail(email)) {
			MATAlertDialog.showAlertDialog(mActivity,
					R.string.transfer_setting_email_format_error,
					R.string.error);
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("email", email);
		map.put("app_name", getString(R.string.app_name));

		// Sends the device's current language code, such as "ja" or "en", rather than the isJa
		// result.
		map.put("language", getResources().getConfiguration().locale.getLanguage());

		mActivity.getData(new EmailTransferIdResponse(),
				"user/forget_transfer_id", map);
	}
	class EmailTransferIdResponse implements ResponseListener {

		@Override
		public void onResponse(String result) {

			// A null parse result ends handling silently; statuses other than "0018" and "0200"
			// show nothing.
			Response res = GsonUtils.string2Obj(result,
					Response.class);

			if (res == null) {
				return;
			}

			if ("0018".equals(res.getStatus())) {
				MATAlertDialog.showAlertDialog(mActivity,
						R.string.user_not_exit, R.string.error);
			} else if ("0200".equals(res.getStatus())) {
				MATAlertDialog.showAlertDialog(mActivity,
						R.string.forgot_id_send_success, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reuses the head area's click handler, so closing the success
								// dialog goes back through StartActivity.
								headArea.performClick();
							}
						});

			}

		}

	}

}
