/*
 * Feedback screen. onCreateView loads the page text from MATConfig.FEEDBACK_TOP, which topHandler
 * puts into feedback_text. The send button posts the field's text to MATConfig.FEEDBACK_ACTION,
 * and sendHandler plays the sent sound and clears the field. The two handlers each serve their own
 * request.
 */
package jp.valnovel.android.hsb.fragment.feedback;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.response.DetailResponse;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.ia.R;

/**
 * Shows the feedback page text and sends what the user writes.
 */
public class FeedBackFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Kept as a field so the handlers, which run after onCreateView has returned, can still reach
	 * the views.
	 */
	private View contentView;
	private EditText feedbackEt;

	private Handler topHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MATConfig.MSG_SUCCESS) {
				DetailResponse res = GsonUtils.string2Obj(String.valueOf(msg.obj), DetailResponse.class);
				((TextView) contentView.findViewById(R.id.feedback_text)).setText(res.getDetail().getDescription());
			}
		}
	};

	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MATConfig.MSG_SUCCESS) {
				// SOUND_OF_OPEN_FEED_BACK is the feed_back_send_success sound.
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_OPEN_FEED_BACK);
				// The field is cleared only on success, so after a failed send the text stays for
				// another try.
				feedbackEt.setText("");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_res_id = R.string.feedback_title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.feedback_fragment_layout, container, false);
		TouchDismissUtil.dismissTouchEvent(contentView);
		feedbackEt = (EditText) contentView.findViewById(R.id.feedback_edittext);
		contentView.findViewById(R.id.feedback_send_button).setOnClickListener(this);
		new DataLoader(activity, MATConfig.FEEDBACK_TOP, topHandler).execute(getUserTokenInfo());
		return contentView;
	}

	@Override
	public void onClick(View v) {
		// Each tap starts a new POST request, and an empty field is sent as well.
		DataLoader loader = new DataLoader(activity, MATConfig.FEEDBACK_ACTION, sendHandler);
		loader.setPost(true);
		// Uri.encode escapes the text so spaces or "&" cannot break the parameter string, e.g. "a
		// & b" becomes "a%20%26%20b".
		loader.execute(getUserTokenInfo() + "&content="
				+ Uri.encode(feedbackEt.getText().toString()));
	}
}
