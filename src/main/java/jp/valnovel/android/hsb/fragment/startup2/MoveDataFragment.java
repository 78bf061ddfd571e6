/*
 * Moves an account onto this device by transfer ID in two server round trips. The entered ID must
 * be at least MIN_LENGTH characters; it is then checked with "account/check_transfer_id", and a
 * "0200" reply opens a confirmation dialog. Choosing Done sends "account/move_data" with the ID
 * and this device's push token, and a "0200" reply stores the returned user id, token, top image
 * URL and transfer ID in MATConfig, persists them, and opens MainActivity. Each reply goes to its
 * own ResponseListener, and other statuses are shown as error dialogs or ignored.
 */
package jp.valnovel.android.hsb.fragment.startup2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.StartActivity;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.Response;
import jp.valnovel.android.hsb.response.UserRegistResponse;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.ia.R;

public class MoveDataFragment extends Fragment {
	private BaseActivity mActivity = null;
	private EditText transferIdEt;
	private String transferId;
	/**
	 * Shortest transfer ID accepted after trimming: an ID of 9 characters is rejected and one of
	 * 10 passes.
	 */
	private final int MIN_LENGTH = 10;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_head_area:
				((StartActivity) getActivity()).back();
				break;
			case R.id.movedata_btn:
				// Trims before validation, so surrounding spaces do not count toward MIN_LENGTH.
				transferId = transferIdEt.getText().toString().trim();
				movedata(transferId);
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
				R.layout.movedata_layout, null, false);
		init(mContextView);
		return mContextView;
	}

	private void init(View mContextView) {
		transferIdEt = (EditText) mContextView.findViewById(R.id.movedata_transfer_id);
		mContextView.findViewById(R.id.movedata_btn).setOnClickListener(clickListener);
		mContextView.findViewById(R.id.ll_head_area).setOnClickListener(
				clickListener);
	}
	/**
	 * transfer id
	 */
	private void movedata(String transferId) {

		// An empty ID has length 0, which is below MIN_LENGTH, so it is rejected like any other
		// short ID and no request is made.
		if (transferId == null
				|| transferId.isEmpty() || transferId.length() < MIN_LENGTH) {
			MATAlertDialog.showAlertDialog(mActivity,
					R.string.transfer_movedata_id_error, R.string.error);
			return;
		}

		checkTransferId(transferId);
	}

	private void checkTransferId(String transferId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("transfer_id", transferId);
		// The ID is captured in the listener, so the confirmation dialog uses the value that was
		// checked even if the field changes in the meantime.
		mActivity.getData(new CheckIdResponse(transferId),
				"account/check_transfer_id", map);
	}
	/**
	 * 提示框
	 */
	private void showTopDialog(final String transferId) {
		// Done starts the data move, while Cancel only dismisses the dialog and leaves the user on
		// this screen to enter another ID.
		MATAlertDialog.showAlertDialog(
				mActivity,
				null,
				R.string.transfer_movedata_tip_msg,
				R.string.transfer_movedata_tip_title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("transfer_id", transferId);

						// The push registration id is read when Done is pressed and sent with the
						// move request.
						String deviceToken = GCMRegistrar.getRegistrationId(mActivity);
						map.put("device_token", deviceToken);
						map.put("device_type", "2");

						mActivity.getData(new MovedataResponse(),
								"account/move_data", map);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "Done", "Cancel");
	}
	class CheckIdResponse implements ResponseListener {
		private String transferId;

		public CheckIdResponse(String transferId) {
			this.transferId = transferId;
		}

		@Override
		public void onResponse(String result) {

			// A null parse result is dropped without any message.
			Response res = GsonUtils.string2Obj(result,
					Response.class);

			if (res == null) {
				return;
			}

			// On "0200" the confirmation dialog opens; "0001" and USER_NOT_EXIT both give the same
			// invalid-ID dialog that short input shows, and other statuses show nothing.
			if ("0200".equals(res.getStatus())) {

				showTopDialog(transferId);
			} else if ("0001".equals(res.getStatus())
					|| USER_NOT_EXIT.equals(res.getStatus())) {
				MATAlertDialog.showAlertDialog(mActivity,
						R.string.transfer_movedata_id_error, R.string.error);
			}

		}

		/**
		 * A compile-time constant, which Java permits as a static member of this inner class.
		 */
		private static final String USER_NOT_EXIT = "0012";

	}
	class MovedataResponse implements ResponseListener {
		@Override
		public void onResponse(String result) {

			// Parsed into UserRegistResponse so the success branch can read the account fields and
			// the transfer ID.
			UserRegistResponse res = GsonUtils.string2Obj(result,
					UserRegistResponse.class);

			if (res == null) {
				return;
			}

			if ("0200".equals(res.getStatus())) {

				MATLog.d("", "Movedata  success");

				// Toast
				Toast.makeText(mActivity, "Movedata  success",
						Toast.LENGTH_LONG).show();

				// Store result of user info.
				MATConfig.USER_ID = res.getUser_id();
				MATConfig.USER_TOKEN = res.getUser_token();
				MATConfig.TOP_IMAGE_URL = res.getTop_img_url();
				MATConfig.TRANSFER_ID = res.getTransfer_id();

				// Persistence, including the transfer ID, happens only when both id and token are
				// present, but MainActivity is still launched on every "0200".
				if (MATConfig.USER_ID != null && MATConfig.USER_TOKEN != null) {
					DataStoreUtil ds = DataStoreUtil
							.getInstance(mActivity);
					ds.setDataInDb("tag_userid",
							MATConfig.USER_ID);
					ds.setDataInDb("tag_usertoken",
							MATConfig.USER_TOKEN);
					ds.setDataInDb("tag_transfer_id",
							MATConfig.TRANSFER_ID);
				}

				// go to Top Page.
				Intent intent = new Intent();
				MainActivity.launch(mActivity, intent);

			} else if ("0002".equals(res.getStatus())) {
				// Status "0002" shows the user-not-exist message and "0005" the password error
				// message; in both cases the user stays on this screen.
				MATAlertDialog.showAlertDialog(mActivity,
						R.string.user_not_exit, R.string.error);
			} else if ("0005".equals(res.getStatus())) {
				MATAlertDialog.showAlertDialog(mActivity,
						R.string.password_error, R.string.error);
			}

		}

	}

}
