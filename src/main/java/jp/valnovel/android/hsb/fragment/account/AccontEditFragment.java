/*
 * Edits one account field, the user name or the description, chosen by the type passed to the
 * constructor and prefilled with the current value. The change is saved when the back key is
 * pressed: MyCallbackForBackKey checks the text and posts it through activity.getData with a
 * ResponseHandler that remembers which field was sent. When the server returns status 0200, the
 * RefreshCallback receives the new value. A user name must pass byte-length and character checks
 * and needs confirmation in a dialog. A description is sent as soon as it differs from the
 * original, and TYPE_PROFILE has no branch, so nothing is sent for it.
 */
package jp.valnovel.android.hsb.fragment.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.Response;
import jp.valnovel.android.hsb.response.UpdateDescriptionResponse;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.ia.R;

/**
 * account message edit fragment
 *
 *
 */
public class AccontEditFragment extends BaseFragment {

	public static final int TYPE_USERNAME = 0; // edit user name
	public static final int TYPE_DESCRIPTION = 1; // edit description
	public static final int TYPE_PROFILE = 2; // edit profile

	private EditText accountEt;
	private View contentView;
	/**
	 * Starts at -1 and is replaced by the constructor; callBack acts only on TYPE_USERNAME and
	 * TYPE_DESCRIPTION.
	 */
	private int type = -1;
	/**
	 * The value shown when the screen opens; it is used to prefill the field and to skip the
	 * request when the text is unchanged.
	 */
	private String oriString;
	/**
	 * May be null; ResponseHandler checks it before reporting success, so set it before a reply
	 * can arrive.
	 */
	private RefreshCallback refreshCall;

	public void setRefreshCall(RefreshCallback refreshCall) {
		this.refreshCall = refreshCall;
	}

	public AccontEditFragment(int type, String oriString) {
		this.type = type;
		this.oriString = oriString;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back-key callback is where the save happens, so leaving the screen is what submits
		// the edit.
		this.setCallBackForBackKey(new MyCallbackForBackKey());
		title_res_id = R.string.account_setting_title;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.account_edit_fragment_layout,
				container, false);
		TouchDismissUtil.dismissTouchEvent(contentView);
		initComponent();
		return contentView;
	}

	private void initComponent() {
		accountEt = (EditText) contentView.findViewById(R.id.account_edittext);
		accountEt.setText(oriString);
		// Only the description gets a hint; the other types keep whatever hint the layout defines.
		if (type == TYPE_DESCRIPTION) {
			accountEt.setHint(R.string.account_description_text);
		}
	}

	private void updateUserName(String username) {
		if (username != null) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("user_name", username);
			// The TYPE_USERNAME passed here and the TYPE_DESCRIPTION in updateDescription tell
			// ResponseHandler how to parse the reply.
			activity.getData(new ResponseHandler(username, TYPE_USERNAME),
					"account/update_username", parameters);
		}
	}

	private void updateDescription(String description) {
		if (description != null) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("description", description);
			activity.getData(new ResponseHandler(description, TYPE_DESCRIPTION),
					"account/update_description", parameters);
		}
	}

	private class MyCallbackForBackKey implements BaseFragment.CallBackForBackKey {

		@Override
		public void callBack() {
			// The text is trimmed, so leading and trailing spaces are never sent, and text made
			// only of spaces counts as empty.
			String newString = accountEt.getText().toString().trim();
			switch (type) {
			case TYPE_USERNAME:
				if (newString == null || newString.isEmpty()) {
					MATAlertDialog.showAlertDialog(activity,
							R.string.register_username_length_limit,
							R.string.error);
					return;
				}
				// getBytes uses the platform default charset, which on Android is UTF-8. "ab" is 2
				// bytes and passes; six kanji are 18 bytes and fail, even though the regex would
				// accept 6 characters.
				byte[] nameBytes = newString.getBytes();
				if (nameBytes.length > 16 || nameBytes.length < 2) {
					MATAlertDialog.showAlertDialog(activity,
							R.string.register_username_length_limit,
							R.string.error);
					return;
				}
				// The regex also limits the name to 2 to 16 characters, so a name must pass both
				// the byte limit and the character limit.
				if (isNameOk(newString)) {
					// If the name is unchanged, no dialog is shown and no request is sent.
					if (!newString.equals(oriString)) {
						MATAlertDialog.showAlertDialog(activity, null,
								R.string.account_change_name_msg,
								R.string.account_change_name_title,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// The request is sent only from the positive button;
										// Cancel just closes the dialog.
										updateUserName(newString);
									}

								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}, "OK", "Cancel");
					}
				} else {
					MATAlertDialog.showAlertDialog(activity,
							R.string.register_username_length_limit,
							R.string.error);
					return;
				}
				break;
			case TYPE_DESCRIPTION:
				// Descriptions have no length or character check, so any changed text is sent,
				// including an empty one.
				if (newString != null && !newString.equals(oriString)) {
					updateDescription(newString);
				}
				break;
			}
		}

	}

	private boolean isNameOk(String username) {
		// Allows ASCII letters, digits and underscore, the range U+2E80 to U+9FFF, the Latin-1
		// range U+00C0 to U+00FF, and Cyrillic А to я plus Ё and ё.
		String reg = "^[A-Za-z0-9_\u2e80-\u9fff\u00c0-\u00ff"
				+ "\u0410-\u042f\u0430-\u044f\u0451\u0401]{2,16}$";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(username);
		return m.matches();
	}

	public interface RefreshCallback {
		public void refreshUI(String value);
	}

	/**
	 * Its type field hides the fragment's type, so onResponse parses the reply according to the
	 * request it was made for.
	 */
	class ResponseHandler implements ResponseListener {

		String content;
		int type;

		public ResponseHandler(String content, int type) {
			this.content = content;
			this.type = type;
		}

		@Override
		public void onResponse(String result) {
			if (type == TYPE_USERNAME) {
				Response res = GsonUtils.string2Obj(result, Response.class);
				// For names, 0200 passes back the text that was sent, 0013 shows the ng-word
				// alert, and any other status or a parse failure does nothing.
				if (res != null && "0200".equals(res.getStatus())) {
					if (refreshCall != null)
						refreshCall.refreshUI(content);
				} else if (res != null && "0013".equals(res.getStatus())) {
					MATAlertDialog.showAlertDialog(activity,
							R.string.ng_word_tip, R.string.error);
				}
			} else if (type == TYPE_DESCRIPTION) {
				UpdateDescriptionResponse res = GsonUtils.string2Obj(result,
						UpdateDescriptionResponse.class);
				if (res != null && "0200".equals(res.getStatus())
						&& refreshCall != null) {
					// For descriptions, the value passed back is the one the server returned, not
					// the text that was sent.
					refreshCall.refreshUI(res.getDescription());

				}
			}
		}
	}
}
