/*
 * Shows one artist schedule entry by fetching its detail JSON through a DataLoader and filling the
 * cover, title, HTML detail, date and place views. Flags in the same response enable or hide the
 * favorite, share and ticket buttons. A single Handler receives every loader result, and is_add
 * decides whether that result is bound as detail data or read as the add-to-favorite reply, so it
 * must be set before each request starts. bindData also fills params, which the share actions
 * later pass to the Facebook-style and Twitter share helpers.
 */
package jp.valnovel.android.hsb.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.LinkedHashMap;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.Messageable;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.DateFormatUtil;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.util.MyTwitter;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.hsb.view.MyRemoteImageView;
import jp.valnovel.android.hsb.view.SharePopupWindow;
import jp.valnovel.android.hsb.view.ShareView;
import jp.valnovel.android.ia.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning concerns the anonymous Handler subclass below, which keeps a reference to this
 * fragment.
 */
@SuppressLint("HandlerLeak")
public class ScheduleDetailFragment extends BaseFragment {

	private BaseActivity mActivity = null;
	private View mContextView = null;
	/**
	 * Stays -1 only when there is no arguments bundle; if a bundle lacks the key, Bundle.getInt
	 * returns 0 instead.
	 */
	private int mScheduleId = -1;
	/**
	 * When true, a failed or empty loader result makes the handler navigate back instead of
	 * leaving a blank screen.
	 */
	private boolean fromPush = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (BaseActivity) getActivity();

		Bundle paras = getArguments();
		if (paras != null) {
			mScheduleId = paras.getInt("scheduleId");
			fromPush = paras.getBoolean("from_push", false);
		}
		title_res_id = R.string.schedule_detail_title;
		// Created once per fragment; each bindData call overwrites the same four keys.
		params = new LinkedHashMap<String, String>();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mScheduleCover is assigned in init, which onCreateView runs, so it exists by the time
		// the view is destroyed.
		mScheduleCover.clean();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContextView = LayoutInflater.from(mActivity).inflate(
				R.layout.schedule_detail_fragment_layout, null, false);
		init();
		// Reset so that this detail request's result goes to bindData, even if an earlier add
		// request had left the flag set.
		is_add = false;

		DataLoader detailLoader = new DataLoader(mActivity, MATConfig.SCHEDULE_DETAIL,
				handler);
		// Produces the token info followed by the id, e.g. for id 42 the query ends in
		// "&artist_schedule_id=42".
		detailLoader.execute(String.format("%s&artist_schedule_id=%d", getUserTokenInfo(),
				mScheduleId));
		return mContextView;
	}

	private MyRemoteImageView mScheduleCover = null;
	private DTextView mScheduleTitle = null;
	private DTextView mScheduleDetail = null;
	private DTextView mSchedulePlace = null;
	private DTextView mScheduleDate = null;
	private ImageView iv_share;
	/**
	 * 1 means the server allows adding this schedule; the click handler only sends an add request
	 * while it is 1.
	 */
	private int addFavFlag = 0;
	private ImageView addFavIv = null;
	private ImageView iv_ticket;

	private void init() {
		mScheduleCover = (MyRemoteImageView) mContextView
				.findViewById(R.id.iv_schedule_cover);
		mScheduleCover
				.setScaleType(android.widget.ImageView.ScaleType.MATRIX);

		mScheduleTitle = (DTextView) mContextView.findViewById(R.id.tv_title);

		mScheduleDetail = (DTextView) mContextView
				.findViewById(R.id.tv_content);
		mScheduleDetail.setMovementMethod(LinkMovementMethod.getInstance());

		mSchedulePlace = (DTextView) mContextView.findViewById(R.id.tv_place);

		mScheduleDate = (DTextView) mContextView.findViewById(R.id.tv_date);

		iv_share = (ImageView) mContextView
				.findViewById(R.id.iv_schedule_share);

		addFavIv = (ImageView) mContextView
				.findViewById(R.id.iv_schedule_add_favorite);
		addFavIv.setOnClickListener(clickListener);
		// Stays disabled until the detail response reports can_add_schedule as nonzero.
		unEnableAddFav();

		iv_ticket = (ImageView) mContextView
				.findViewById(R.id.iv_schedule_ticket_peatix);
		iv_ticket.setOnClickListener(clickListener);
	}

	private void unEnableAddFav() {
		// ImageView alpha runs 0 to 255, so 100 shows the button at roughly 39 percent opacity as
		// a disabled look.
		addFavIv.setAlpha(100);
		addFavIv.setEnabled(false);
	}

	private void enableAddFav() {
		addFavIv.setAlpha(255);
		addFavIv.setEnabled(true);
	}

	private LinkedHashMap<String, String> params;

	private void bindData(String json) {

		if (json != null) {
			try {
				JSONObject result = new JSONObject(json);

				// getString throws when a key is absent, so binding stops at the first missing
				// field and later views and share params stay unset.
				String image = result.getString("image");
				if (image != null && !TextUtils.isEmpty(image)) {
					mScheduleCover.setVisibility(View.VISIBLE);
					mScheduleCover.setImageUrl(image);
					mScheduleCover.start();
				} else {
					mScheduleCover.setVisibility(View.GONE);
				}

				mScheduleTitle.setText(result
						.getString("title"));

				mScheduleDetail.setText(Html.fromHtml(result
						.getString("detail")));

				// Reformats the server timestamp from the first pattern to the second, dropping
				// seconds and using slashes.
				String showDate = DateFormatUtil.StringPattern(
						result.getString("show_at"),
						"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm");

				mScheduleDate.setText(showDate);

				mSchedulePlace.setText("@"
						+ result.getString("place"));

				addFavFlag = result.getInt("can_add_schedule");
				// Any nonzero value enables the button, while the click check requires exactly 1.
				if (addFavFlag == 0) {
					unEnableAddFav();
				} else {
					enableAddFav();
				}

				int shareFlag = result.getInt("share_flag");
				// The share button gets its listener only when the flag is exactly 1; otherwise
				// its visibility stays as the layout defines it.
				if (shareFlag == 1) {
					iv_share.setVisibility(View.VISIBLE);
					iv_share.setOnClickListener(clickListener);
				}

				int ticket = result.getInt("ticket");
				if (ticket == 0) {
					iv_ticket.setVisibility(View.GONE);
				} else {
					iv_ticket.setVisibility(View.VISIBLE);
				}

				MATLog.d(Valnovel_Test_P2.TAG, "MyFacebook.FB_NAME = "
						+ result.getString("title"));
				MATLog.d(Valnovel_Test_P2.TAG, "MyFacebook.FB_CAPTION = "
						+ result.getString("artist_name"));

				MATLog.d(Valnovel_Test_P2.TAG,
						"MyFacebook.FB_DESCRIPTION = "
								+ result.getString("place") + "\n" + showDate
								+ "\n");
				MATLog.d(Valnovel_Test_P2.TAG, "MyFacebook.FB_PICTURE = " + (image != null
						&& image.trim().length() > 0 ? image : result
						.getString("artist_image")));

				params.put("name", result.getString("title"));
				params.put("caption", result.getString("artist_name"));
				params.put("description",
						result.getString("place") + "\n" + showDate);
				// Falls back to artist_image when image is null, empty or whitespace only; a
				// whitespace-only image still shows the cover above, because that check does not
				// trim.
				params.put("picture",
						image != null && image.trim().length() > 0 ? image
								: result.getString("artist_image"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Routes the next loader result to parseData instead of bindData
	private boolean is_add = false;
	private DataLoader addLoader;

	private void addScheduleToFavorite() {
		// The flag is never cleared here, so every later loader result also goes to parseData.
		is_add = true;
		addLoader = new DataLoader(activity,
				MATConfig.SCHEDULE_ADD_TO_MYLIST, handler);
		addLoader.execute(String.format("%s&artist_schedule_id=%d", getUserTokenInfo(),
				mScheduleId));
	}

	private void parseData(String result) {
		try {
			JSONObject jsonResult = new JSONObject(result);
			// Status is compared as a string, so a numeric 200 without the leading zero counts as
			// a failure.
			if ("0200".equals(jsonResult
					.getString("status"))) {
				// Posting runs the UI update on the handler's thread after the current message
				// finishes.
				handler.post(new Runnable() {
					@Override
					public void run() {
						MATHelper.showDebugToastMsg(mActivity, "Add success");
						unEnableAddFav();
						// Success locks the button for good, while failure re-enables it and sets
						// the flag to 1 so the user can retry.
						addFavFlag = 0;
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						MATHelper.showDebugToastMsg(mActivity, "Add failed");
						enableAddFav();
						addFavFlag = 1;
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Anything else, such as an empty body or a non-success code, is ignored unless the
			// screen was opened from a push.
			if (msg.what == MATConfig.MSG_SUCCESS && msg.obj != null
					&& !MATHelper.isEmpty(msg.obj.toString())) {
				if (!is_add) {
					bindData(msg.obj.toString());
				} else {
					parseData(msg.obj.toString());
				}
			} else if (fromPush) {
				((MainActivity) activity).back();
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The click sound plays for every view routed here, including clicks that end up doing
			// nothing.
			HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
			switch (v.getId()) {
			case R.id.iv_schedule_ticket_peatix:
				((MainActivity) activity).replace(new TicketFragment(
						mScheduleId));
				break;
			case R.id.iv_schedule_add_favorite:
				// Rechecked here so a click arriving before the disable takes effect, or while an
				// add request is still out, cannot send a second add request.
				if (addFavFlag == 1 && (addLoader == null || addLoader.getStatus() == AsyncTask.Status.FINISHED)) {
					addScheduleToFavorite();
				}
				break;
			case R.id.iv_schedule_share:
				SharePopupWindow.showSharePopup(v, new ShareView(activity,
						new Messageable() {

							@Override
							public void sendMessage(int message) {
								// The share is recorded before the channel is chosen, so it is
								// logged even for message values other than 0 and 1.
								shareHistory(MATConfig.SHARE_SCHEDULE, mScheduleId);
								switch (message) {
								// 0 shares params through the activity; 1 posts the same params
								// through the Twitter helper.
								case 0:
									mActivity.share_msg(params);
									break;
								case 1:
									MyTwitter.getInstance().twitter_share(activity,
											params);
									break;
								default:
									break;
								}
							}
						}));
				break;

			default:
				break;
			}
		}
	};

}
