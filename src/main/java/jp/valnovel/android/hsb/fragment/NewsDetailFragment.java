/*
 * Shows one news entry. onCreate reads the id and the from_push flag from the arguments.
 * onCreateView inflates the layout and requests the entry from MATConfig.NEWS_DETAIL. The handler
 * fills title, date and body, or, when there is nothing to show and the screen came from a push,
 * asks MainActivity to go back.
 */
package jp.valnovel.android.hsb.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.dto.ListItem;
import jp.valnovel.android.hsb.response.DetailResponse;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.ia.R;

/**
 * One news entry: title, date and body. Arguments "id" (int) and "from_push" (boolean).
 */
public class NewsDetailFragment extends BaseFragment {

	private int newsId;
	/**
	 * Defaults to false, so an entry opened from the news list stays on screen even when the load
	 * fails.
	 */
	private boolean fromPush = false;
	private View contentView;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other message, and any success whose detail is null, falls through to the push
			// check below.
			if (msg.what == MATConfig.MSG_SUCCESS) {
				ListItem news = GsonUtils.string2Obj(String.valueOf(msg.obj),
						DetailResponse.class).getDetail();
				if (news != null) {
					((TextView) contentView.findViewById(R.id.news_detail_title)).setText(news.getTitle());
					((TextView) contentView.findViewById(R.id.news_detail_date)).setText(news.getDate());
					((TextView) contentView.findViewById(R.id.news_detail_body)).setText(news.getDescription());
					return;
				}
			}
			// Nothing to show: a screen opened from a push goes back, as the blog detail does.
			if (fromPush) {
				((MainActivity) activity).back();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_res_id = R.string.news_title;
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getInt gives 0 when "id" is missing, and newsId also stays 0 with no arguments, so
			// the request then asks for news_id=0.
			newsId = bundle.getInt("id");
			fromPush = bundle.getBoolean("from_push", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.news_detail_fragment_layout, container, false);
		TouchDismissUtil.dismissTouchEvent(contentView);
		// The id is appended as one more parameter, e.g. id 42 adds "&news_id=42". This relies on
		// getUserTokenInfo not ending in "&".
		new DataLoader(activity, MATConfig.NEWS_DETAIL, handler).execute(getUserTokenInfo()
				+ "&news_id=" + newsId);
		return contentView;
	}
}
