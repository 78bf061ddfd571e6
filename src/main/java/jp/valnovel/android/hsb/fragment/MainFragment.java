/*
 * Builds the app's home screen. It fills one edge region of main_fragment_layout_01 with tappable
 * feature icons. Several icons switch to a "new" image based on flags from the server or from
 * in-app push broadcasts, and a tap plays a sound and opens the matching fragment or activity.
 * Static state must be set before the view is created: the icon order comes from
 * initMainFoundationIconList and the region from receiveLunchMode, and initComponent uses both to
 * split the icons across one or two rows or columns. The refreshTop flag is set by onPause, by
 * screen on/off broadcasts, by some taps and by a stored home_click value; when it is set,
 * onResume requests top/index, and a response with status 0200 stores header data in MATConfig and
 * rebuilds the icons. Free users who tap a feature listed in PayTitles get a membership prompt
 * instead.
 */
package jp.valnovel.android.hsb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.activity.MPhotoActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.StoreActivity;
import jp.valnovel.android.hsb.activity.map.MMapActivity;
import jp.valnovel.android.hsb.activity.mediaplay.AblumListActivity;
import jp.valnovel.android.hsb.activity.mediaplay.MRadioActivity;
import jp.valnovel.android.hsb.fragment.account.AccountMemberFragment;
import jp.valnovel.android.hsb.fragment.account.AccountTopFragment;
import jp.valnovel.android.hsb.fragment.blog.BlogFragment;
import jp.valnovel.android.hsb.fragment.cloudvideo.CloudVideoFragment;
import jp.valnovel.android.hsb.fragment.feedback.FeedBackFragment;
import jp.valnovel.android.hsb.fragment.livetool.LiveToolTopFragment;
import jp.valnovel.android.hsb.fragment.mywish.MyWishFragment;
import jp.valnovel.android.hsb.fragment.photobook.PhotoBookListFragment;
import jp.valnovel.android.hsb.fragment.profile.ProfileTopFragment;
import jp.valnovel.android.hsb.fragment.sns.SNSFragment;
import jp.valnovel.android.hsb.fragment.videoplayer.VideoPlayerFragment;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.TopIndexResponse;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.util.NetWorkUtil;
import jp.valnovel.android.hsb.util.UnitConvertUtils;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.ia.R;

/**
 * The host must be a MainActivity: the field is cast to BaseActivity, but the header image,
 * fragment replacement and response handling cast it to MainActivity.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
	
	public static final String MAIN_LAYOUT_FLAG = "layout_flag";

	/**
	 * Selects which edge region initComponent fills, and each value maps to one case there. The
	 * left, right, top or bottom word in the name matches the area id that case shows.
	 */
	public static enum IconOrientation {
		LEFT_ICON_RIGHT_IMG, TOP_ICON_BOTTOM_IMG, RIGHT_ICON_LEFT_IMG, BOTTOM_ICON_TOP_IMG;
	}

	/** 各图标名称定义（请注意对应的index） */
	private static final String CLOUDVIDEO = "cloudvideo";
	/**
	 * These lower-case names become the icon view tags, which onClick and setButtonBckGround match
	 * case-insensitively. The same strings make up PayTitles and TotalTitles.
	 */
	private static final String NEWS = "news";
	private static final String MUSIC = "music";
	private static final String SCHEDULE = "schedule";
	private static final String LIVETOOLS = "livetools";
	private static final String MRADIO = "mradio";
	private static final String POLICY = "policy";
	private static final String PROFILE = "profile";
	private static final String FEEDBACK = "feedback";
	private static final String SNS = "sns";
	private static final String ACCOUNT = "account";
	private static final String BLOG = "blog";
	private static final String MPHOTO = "mphoto";
	private static final String MMAP = "mmap";
	private static final String STORE = "store";
	private static final String PHOTOBOOK = "photobook";
	private static final String VIDEOPLAYER = "videoplayer";
	
	/**
	 * Created in onCreate, registered in onCreateView and unregistered in onDestroyView, always
	 * against the hosting activity.
	 */
	private ScreenActionReceiver screenActionRec;
	
	/** 有料会员图标名称一览 */
	private final String[] PayTitles = { MRADIO, MUSIC, LIVETOOLS,
			POLICY, SCHEDULE, SNS, BLOG, MPHOTO, STORE };

	/** 全部图标名称一览 */
	private final String[] TotalTitles = { NEWS, SCHEDULE, MRADIO,
			MUSIC, PROFILE, LIVETOOLS, SNS, POLICY, ACCOUNT, FEEDBACK,
			CLOUDVIDEO, BLOG, MPHOTO, MMAP, STORE, PHOTOBOOK,VIDEOPLAYER};
	
	/** 图标排列模式 */
	private static MainFragment.IconOrientation LUNCH_MODEL = IconOrientation.BOTTOM_ICON_TOP_IMG;
	/** 默认加载图标数量 */
	private static byte itemCount = 10;
	/** 实际加载图标名称、index列表 */
	private static MainFragment.TitleModel[] titles = null;
	/**
	 * 原始图标列表 index实际对应着图标图片资源id int count,String titleName(大写)
	 */
	private static final HashMap<String, TitleModel> ORI_TITLES = new HashMap<String, TitleModel>();

	static {
		// Each index is a position in icon_drawable_ids and the case key in setButtonBckGround, so
		// these entries and that array must stay aligned. It is unrelated to the positions in
		// TotalTitles that onClick switches on. Keys are upper-case because
		// initMainFoundationIconList upper-cases the requested names.
		ORI_TITLES.put("CLOUDVIDEO", new TitleModel(0, "cloudvideo"));
		ORI_TITLES.put("NEWS", new TitleModel(1, "news"));
		ORI_TITLES.put("MUSIC", new TitleModel(2, "music"));
		ORI_TITLES.put("SCHEDULE", new TitleModel(3, "schedule"));
		ORI_TITLES.put("LIVETOOLS", new TitleModel(4, "livetools"));
		ORI_TITLES.put("MRADIO", new TitleModel(5, "mradio"));
		ORI_TITLES.put("POLICY", new TitleModel(6, "policy"));
		ORI_TITLES.put("PROFILE", new TitleModel(7, "profile"));
		ORI_TITLES.put("FEEDBACK", new TitleModel(8, "feedback"));
		ORI_TITLES.put("SNS", new TitleModel(9, "sns"));
		ORI_TITLES.put("ACCOUNT", new TitleModel(10, "account"));
		ORI_TITLES.put("BLOG", new TitleModel(11, "blog"));
		ORI_TITLES.put("MPHOTO", new TitleModel(12, "mphoto"));
		ORI_TITLES.put("MMAP", new TitleModel(13, "mmap"));
		ORI_TITLES.put("STORE", new TitleModel(14, "store"));
		ORI_TITLES.put("PHOTOBOOK", new TitleModel(15, "photobook"));
		ORI_TITLES.put("VIDEOPLAYER", new TitleModel(16, "videoplayer"));
	}

	/**
	 * 主页图标布局类型
	 */
	public static void receiveLunchMode(MainFragment.IconOrientation io) {
		// The new mode takes effect the next time initComponent runs, which is on the next view
		// creation or after a successful top/index response.
		try {
			LUNCH_MODEL = io;
		} catch (Exception e) {
		}
	}
	
	/**
	 * 配置图标列表 条件：string[]的size >0
	 * @param showList
	 */
	public static final void initMainFoundationIconList(String[] showList) {
		// A null or empty list leaves titles and itemCount unchanged. Each name must be a key once
		// it is upper-cased and trimmed: " mradio" becomes "MRADIO" and yields TitleModel(5,
		// "mradio"). The list order becomes the icon order.
		if (showList != null && showList.length != 0) {
			ArrayList<TitleModel> fList = new ArrayList<TitleModel>();
			for (String name : showList)
				// 查找信息
				fList.add(ORI_TITLES.get(name.toUpperCase().trim()));
			// 设置列表数据
			titles = fList.toArray(new TitleModel[0]);
			// The byte cast holds lists of up to 127 names. itemCount then decides in
			// initComponent whether a second row or column is used.
			itemCount = (byte) titles.length;
		}
	}
	
	/**
	 * Set in onCreate. It is the context for the views, stored preferences, receivers and network
	 * requests.
	 */
	private BaseActivity activity;
	private View contentView;
	/** 主面板边框左侧区域 */
	private LinearLayout leftScrollView;
	/**
	 * Each region has an outer container and two inner layouts. The second inner layout is looked
	 * up only when itemCount exceeds the split threshold, and it stays null otherwise.
	 */
	private LinearLayout leftLayoutLeft;
	private LinearLayout leftLayoutRight;
	/** 主面板边框上侧区域 */
	private HorizontalScrollView topScrollView;
	private LinearLayout topLayoutTop;
	private LinearLayout topLayoutBottom;
	/** 主面板边框右侧区域 */
	private LinearLayout rightScrollView;
	private LinearLayout RightLayoutLeft;
	private LinearLayout RightLayoutRight;
	/** 主面板边框下侧区域 */
	private PullToRefreshHorizontalScrollView bottomScrollView;
	private LinearLayout bottomLayoutTop;
	private LinearLayout bottomLayoutBottom;
	
	/**
	 * Local in-process broadcasts with this action carry the "type" extra that
	 * handlePushNotification reads. The receiver is registered in onResume and unregistered in
	 * onPause, so pushes change icons only while the fragment is resumed.
	 */
	private final IntentFilter mPushFilter = new IntentFilter(
			"com.valnovel.android.GCMIntentService.PUSH");
	
	/** 支持多种屏幕适配度量 */
	private DisplayMetrics metrics = new DisplayMetrics();

	// new icon 序号
	private ImageView newsIv;
	/**
	 * These view references are assigned in setButtonBckGround only for features present in
	 * titles, point at the most recent build, and stay null otherwise.
	 */
	private ImageView tourIv;
	private ImageView musicIv;
	private ImageView radioIv;
	private ImageView cloudplayerIv;
	private ImageView blogIv;
	private ImageView mphotoIv;
	private ImageView storeIv;

	/** 图标ID定义 **/
	/**
	 * 0 Cloud Video 1 ニュース 2 音楽 3 スケジュール 4 ライブツール 5 エムラジオ 6 ポリシー
	 * 7 プロフィール 8 フィードバック 9 SNS 10 アカウント 11 ブログ
	 * 12 フォトグラフ 13 マップ 14 ストア 15 フォトブック 16 Videoplayer
	 */
	private int[] icon_drawable_ids = { R.drawable.top_cloudvideo_icon,
			R.drawable.top_news_icon, R.drawable.top_music_icon,
			R.drawable.top_schedule_ican, R.drawable.top_live_icon,
			R.drawable.top_mradio_icon, R.drawable.top_mywish_icon,
			R.drawable.top_profile_icon, R.drawable.top_feedback_icon,
			R.drawable.top_sns_icon, R.drawable.top_user_icon,
			R.drawable.top_blog_icon, R.drawable.top_mphoto_icon,
			R.drawable.top_map_icon, R.drawable.store_icon_image,
			R.drawable.top_photobook_icon, R.drawable.ic_launcher };

	/** Top请求结果数据 */
	private TopIndexResponse topRes = null;
	/**
	 * Starts true so that the first onResume fetches. Because onPause sets it back to true, every
	 * resume after a pause fetches again. It is cleared before the request rather than on the
	 * response, so a failed request waits for the next trigger.
	 */
	private boolean refreshTop = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();
		// Fills metrics so that density can size the icons in inflateConditionView and
		// addViewAndSetCharacter.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenActionRec = new ScreenActionReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.main_fragment_layout_01,
				container, false);
		// initComponent looks views up in contentView, so it must run after inflation.
		initComponent();
		// 无网络时设置顶部图片
		if (!NetWorkUtil.isNetworkConnected(activity))
			((MainActivity) activity).setTopImage(imageLoader);
		
		// The isRegisterReceiver guard stops a recreated view from registering twice.
		screenActionRec.registerScreenActionReceiver(activity);		
		return contentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the unregistration in onPause.
		LocalBroadcastManager.getInstance(activity).registerReceiver(mPushReceiver, mPushFilter); 
		//进行top画面刷新
		if(DataStoreUtil.getInstance(activity).getBooleanFromDb("home_click", false)) {
			// A stored home_click of true forces a fetch; the stored default is false.
			refreshTop = true;
		} 

		if (refreshTop) {
			refreshTop = false;
			getTopData();
		}
	}

	/**
	 * Handling push notification message
	 * 
	 * @param intent
	 */
	private void handlePushNotification(Intent intent) {
		// Integer.parseInt also throws NumberFormatException for a null string, so a message with
		// no type extra is ignored as well.
		Bundle b = intent.getExtras();
		int type = -1;
		try {
			type = Integer.parseInt(b.getString("type"));
		} catch (NumberFormatException e) {
			//数据类型转换失败，视为数据错误不做处理
			return;
		}

		// new icon 表示; a feature missing from the icon list has no icon to mark
		switch (type) {
		// 新聞
		case 1:
			// Types 1 to 8 map to the news, schedule, music, radio, cloud video, blog, photo and
			// store icons. For news, top_news_icon is the highlighted image, since
			// setButtonBckGround shows top_news_normal_icon when no news flag is set.
			if (newsIv != null)
				newsIv.setImageResource(R.drawable.top_news_icon);
			break;
		// ツアー情報
		case 2:
			if (tourIv != null)
				tourIv.setImageResource(R.drawable.top_schedule_new_icon);
			break;
		// デジタルミュージック
		case 3:
			if (musicIv != null)
				musicIv.setImageResource(R.drawable.top_music_new_icon);
			break;
		// M ラジオ
		case 4:
			if (radioIv != null)
				radioIv.setImageResource(R.drawable.top_radio_new_icon);
			break;
		// クラウド ビデオ+プレーヤー
		case 5:
			if (cloudplayerIv != null)
				cloudplayerIv.setImageResource(R.drawable.top_cloudvideo_new_icon);
			break;
		// アーティスト ブログ
		case 6:
			if (blogIv != null)
				blogIv.setImageResource(R.drawable.top_blog_new_icon);
			break;
		// アーティスト フォトグラフ
		case 7:
			if (mphotoIv != null)
				mphotoIv.setImageResource(R.drawable.top_mphoto_new_icon);
			break;
		// アーティスト スキン
		case 8:
			if (storeIv != null)
				storeIv.setImageResource(R.drawable.top_store_new_icon);
			break;

		default:
			break;
		}		
		
	}
	
	/**
	 * Sends an empty parameter map to the top/index endpoint through the hosting activity. The
	 * result arrives in ResponseHandler.onResponse.
	 */
	private void getTopData() {
		HashMap<String, String> map = new HashMap<String, String>();
		activity.getData(new ResponseHandler(), "top/index", map, false);
	}
	
	/**
	 * Called from onCreateView and after each successful top/index response; removeAllViews in
	 * addViewAndSetCharacter keeps icons from duplicating. The thresholds here must match
	 * inflateConditionView: 9 for the left and right regions and 7 for the top and bottom ones.
	 */
	private void initComponent() {

		switch (LUNCH_MODEL) {
		case LEFT_ICON_RIGHT_IMG:
			leftScrollView = (LinearLayout) contentView
					.findViewById(R.id.top_fragment_left_main_area);
			leftScrollView.setVisibility(View.VISIBLE);
			leftLayoutLeft = (LinearLayout) contentView
					.findViewById(R.id.top_fragment_left_main_area_left);
			// With 10 icons the right column is looked up and gets the even positions 0, 2, 4, 6,
			// 8, while the left column gets 1, 3, 5, 7, 9.
			if (itemCount > 9)
				leftLayoutRight = (LinearLayout) contentView
						.findViewById(R.id.top_fragment_left_main_area_right);
			inflateConditionView(leftLayoutLeft, leftLayoutRight, itemCount,
					true);
			break;
		case TOP_ICON_BOTTOM_IMG:
			topScrollView = (HorizontalScrollView) contentView
					.findViewById(R.id.top_fragment_top_main_area);
			topScrollView.setVisibility(View.VISIBLE);
			topLayoutTop = (LinearLayout) contentView
					.findViewById(R.id.top_fragment_top_main_area_top);
			if (itemCount > 7)
				topLayoutBottom = (LinearLayout) contentView
						.findViewById(R.id.top_fragment_top_main_area_bottom);
			inflateConditionView(topLayoutTop, topLayoutBottom, itemCount, false);
			break;
		case RIGHT_ICON_LEFT_IMG:
			rightScrollView = (LinearLayout) contentView
					.findViewById(R.id.top_fragment_right_main_area);
			rightScrollView.setVisibility(View.VISIBLE);
			// The roles are mirrored here: the right column is always filled, and the left column
			// is filled only when itemCount exceeds 9.
			if (itemCount > 9)
				RightLayoutLeft = (LinearLayout) contentView
						.findViewById(R.id.top_fragment_right_main_area_left);
			RightLayoutRight = (LinearLayout) contentView
					.findViewById(R.id.top_fragment_right_main_area_right);
			inflateConditionView(RightLayoutRight, RightLayoutLeft, itemCount,
					true);
			break;
		case BOTTOM_ICON_TOP_IMG:
			bottomScrollView = (PullToRefreshHorizontalScrollView) contentView
					.findViewById(R.id.top_fragment_bottom_main_area);
			bottomScrollView.setVisibility(View.VISIBLE);
			bottomScrollView.setMode(PullToRefreshBase.Mode.BOTH);
			bottomScrollView.setLoadingDrawable(null);
			bottomLayoutBottom = (LinearLayout) contentView
					.findViewById(R.id.top_fragment_bottom_main_area_bottom);
			// In this default mode with 10 icons, the bottom row gets positions 1, 3, 5, 7, 9 and
			// the top row gets 0, 2, 4, 6, 8.
			if (itemCount > 7)
				bottomLayoutTop = (LinearLayout) contentView
						.findViewById(R.id.top_fragment_bottom_main_area_top);
			inflateConditionView(bottomLayoutBottom, bottomLayoutTop,
					itemCount, false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据反向布局类型 决定分页大小
	 * @param broadsideLayout
	 * @param insideLayout
	 * @param count
	 * @param isVerticalMode
	 */
	private void inflateConditionView(LinearLayout broadsideLayout,
			LinearLayout insideLayout, byte count, boolean isVerticalMode) {
		// Icons are square and 45 dp wide in pixels: density 2.0 gives 90 px and density 3.0 gives
		// 135 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (90 * metrics.density / 2.0),
				(int) (90 * metrics.density / 2.0));
		params.gravity = Gravity.CENTER;
		if (isVerticalMode) {
			// Above the threshold, positions alternate: broadsideLayout takes the odd positions
			// and insideLayout the even ones. Otherwise broadsideLayout takes every position and
			// insideLayout is never touched, which is why it may be null.
			if (count > 9) {
				addViewAndSetCharacter(broadsideLayout, count, 1, 2, params,
						isVerticalMode);
				addViewAndSetCharacter(insideLayout, count, 0, 2, params,
						isVerticalMode);
			} else
				addViewAndSetCharacter(broadsideLayout, count, 0, 1, params,
						isVerticalMode);
		} else {
			if (count > 7) {
				addViewAndSetCharacter(broadsideLayout, count, 1, 2, params,
						isVerticalMode);
				addViewAndSetCharacter(insideLayout, count, 0, 2, params,
						isVerticalMode);
			} else
				addViewAndSetCharacter(broadsideLayout, count, 0, 1, params,
						isVerticalMode);
		}
	}

	/**
	 * Adds one icon for each position from baseNumber up to total in steps of stepNumber, tagging
	 * it with its feature name for onClick and setButtonBckGround. titles must hold at least total
	 * entries.
	 */
	private void addViewAndSetCharacter(LinearLayout continer, int total,
			int baseNumber, int stepNumber, LinearLayout.LayoutParams params,
			boolean verticalMode) {
		// Clearing first lets initComponent rebuild the icons without duplicating them.
		continer.removeAllViews();
		// Spacing assumes five icon slots per screen width. With SCREEN_WIDTH 1080 and density 3.0
		// the icon is 135 px, so margin is 216 - 135 = 81 px and padding is 40 px on each side.
		int margin = MATConfig.SCREEN_WIDTH / 5 - (int)(90*metrics.density / 2.0);
		int padding = margin/2;

		continer.setPadding(padding, 0, padding, 0);
		for (int i = baseNumber; i < total; i = i + stepNumber) {
			ImageView imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			imageView.setTag(titles[i].title);
			imageView.setOnClickListener(this);
			setButtonBckGround(imageView);
			continer.addView(imageView, params);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			if (verticalMode) {
				layoutParams.setMargins(0,
						UnitConvertUtils.dip2px(activity, 25), 0, 0);
			} else {
				// In rows only the middle icons get a right margin. For total 10, base 1 and step
				// 2, positions 3, 5 and 7 get it, while 1 (the first) and 9 (9+2 is not below 10)
				// do not.
				if (i != baseNumber && i + stepNumber < total) {
					layoutParams.setMargins(0, 0, margin, 0);
				}
			}
			imageView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 根据图标标识设置图标图片
	 * @param imageView
	 */
	private void setButtonBckGround(ImageView imageView) {
		if(imageView==null  ||  imageView.getTag()==null)
			return;
		//查询对应的Icon下标
		String tag = (String) imageView.getTag();
		if(tag==null || "".equals(tag))
			return;

		// Scans titles from the end. A tag that is not in titles leaves the view with no image.
		TitleModel model = null;
		for (int x = titles.length - 1; x >= 0; x--)
			// 查找信息
			if (tag.equalsIgnoreCase(titles[x].title)) {
				model = titles[x];
				break;
			}
		if (model == null)
			return;
		
		// Flags come from the last top/index response. While topRes is null, each icon shows its
		// base image except news, which shows top_news_normal_icon.
		int i = model.index;
		switch (i) {
		case 0:
			cloudplayerIv = imageView;
			if (topRes != null && topRes.getVideo() == 1) {
				imageView.setImageResource(R.drawable.top_cloudvideo_new_icon);
			} else {
				imageView.setImageResource(icon_drawable_ids[i]);
			}
			break;
		case 1:
			newsIv = imageView;
			// News is inverted relative to the other features: its flagged image is the base entry
			// icon_drawable_ids[1].
			if (topRes != null && topRes.getNews() == 1) {
				imageView.setImageResource(icon_drawable_ids[i]);
			} else {
				imageView.setImageResource(R.drawable.top_news_normal_icon);
			}                  
			break;
		case 2:
			musicIv = imageView;
			if (topRes != null && topRes.getMusic() == 1) {
				imageView.setImageResource(R.drawable.top_music_new_icon);
			} else {
				imageView.setImageResource(icon_drawable_ids[i]);
			}
			break;
		case 3:
			tourIv = imageView;
			if (topRes != null && topRes.getSchedule() == 1) {
				imageView.setImageResource(R.drawable.top_schedule_new_icon);
			} else {
				imageView.setImageResource(icon_drawable_ids[i]);
			}
			break;
		// These features, like case 15, have no new flag and keep no view reference.
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 13:
		case 16:
			imageView.setImageResource(icon_drawable_ids[i]);
			break;
		case 5:
			radioIv = imageView;
			if (topRes != null && topRes.getRadio() == 1) {
				imageView.setImageResource(R.drawable.top_radio_new_icon);
			} else {
				imageView.setImageResource(icon_drawable_ids[i]);
			}
			break;
		case 11:
			blogIv = imageView;
			if (topRes != null && topRes.getBlog() == 1) {
				imageView.setImageResource(R.drawable.top_blog_new_icon);
			} else {
				imageView.setImageResource(icon_drawable_ids[i]);
			}
			break;
		case 12:
			mphotoIv = imageView;
			if (topRes != null && topRes.getMphoto() == 1) {
				imageView.setImageResource(R.drawable.top_mphoto_new_icon);
			} else {
				imageView.setImageResource(icon_drawable_ids[i]);
			}
			break;
		case 14:
			storeIv = imageView;
			if (topRes != null && topRes.getStore() == 1) {
				imageView.setImageResource(R.drawable.top_store_new_icon);
			} else {
				imageView.setImageResource(icon_drawable_ids[i]);
			}
			break;
		case 15:
			imageView.setImageResource(icon_drawable_ids[i]);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Makes the next onResume fetch top/index again.
		refreshTop = true;
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(mPushReceiver);
	}

	@Override
	public void onClick(View v) {
		if(v==null  ||  v.getTag()==null)
			return;
		
		//获得button标识
		String tag = (String) v.getTag();
		
		if(tag==null || "".equals(tag))
			return;

		// Free users are stopped only for names in PayTitles; every other feature opens directly.
		if(!MATConfig.payUser)
		{
			//给予无料用户提示
			for(int i = 0; i < PayTitles.length; i++)
				if (tag.equalsIgnoreCase(PayTitles[i])) {
					// The first listener replaces this fragment with AccountMemberFragment, and
					// the second only dismisses the dialog.
					MATAlertDialog.showAlertDialog(activity, null,
							R.string.join_member_message, R.string.join_member_title,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Fragment fragment = new AccountMemberFragment();
									processJumpEvent(fragment);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					return;
				}
		}
		Fragment target = null;
		Class<?> cls = null;
		int i;
		// The loop index is a position in TotalTitles, so the cases below follow that array's
		// order (0 news through 16 videoplayer), not the ORI_TITLES index.
		for(i = TotalTitles.length-1 ; i>=0 ; i--)
		{
			if(tag.equalsIgnoreCase(TotalTitles[i])) {
				// Features without a sound of their own, such as the video player in case 16, keep
				// this default.
				int soundId = HSBSoundPool.SOUND_OF_PUSH_NOMOAL;
				switch (i) {
				case 0: // ニュース
					target = new NewsFragment();
					// Cases that set refreshTop make returning to this fragment fetch top/index
					// again.
					refreshTop = true;
					soundId = HSBSoundPool.SOUND_OF_OPEN_NEWS;
					break;
				case 1:
					target = new ScheduleFragment();  // スケジュール
					refreshTop = true;
					soundId = HSBSoundPool.SOUND_OF_OPEN_TOUR;
					break;
				case 2:
					cls = MRadioActivity.class;  // エムラジオ
					refreshTop = true;
					soundId = HSBSoundPool.SOUND_OF_OPEN_M_RADIO;
					break;
				case 3:
					cls = AblumListActivity.class;  // 音楽
					refreshTop = true;
					soundId = HSBSoundPool.SOUND_OF_OPEN_MUSIC;
					break;
				case 4:
					target = new ProfileTopFragment();  // プロフィール
					soundId = HSBSoundPool.SOUND_OF_OPEN_PROFILE;
					break;
				case 5:
					target = new LiveToolTopFragment();  // ライブツール
					soundId = HSBSoundPool.SOUND_OF_OPENING_LIVE_TOOL;
					break;
				case 6:
					target = new SNSFragment();  // ソーシャルネットワーキングサービス(SNS)
					soundId = HSBSoundPool.SOUND_OF_OPEN_SNS;
					break;
				case 7:
					target = new MyWishFragment();  // ポリシー
					soundId = HSBSoundPool.SOUND_OF_OPEN_MY_WISH;
					break;
				case 8:
					target = new AccountTopFragment();  // アカウント
					soundId = HSBSoundPool.SOUND_OF_OPENING_USER_ACCOUNT;
					break;
				case 9:
					target = new FeedBackFragment();  // フィードバック
					soundId = HSBSoundPool.SOUND_OF_OPEN_FEED_BACK;
					break;
				case 10:
					target = new CloudVideoFragment();  // クラウド ビデオ＋プレーヤ
					soundId = HSBSoundPool.SOUND_OF_OPEN_CLOUD_PLAYER;
					refreshTop = true;
					break;
				case 11:
					target = new BlogFragment();  // ブログ
					refreshTop = true;
					soundId = HSBSoundPool.SOUND_OF_OPEN_BLOG;
					break;
				case 12:
					cls = MPhotoActivity.class; // エムフォトグラフ
					soundId = HSBSoundPool.SOUND_OF_OPEN_M_PHOTO;
					break;
				case 13:
					cls = MMapActivity.class; // エムマップ
					soundId = HSBSoundPool.SOUND_OF_OPENING_MMAP;
					break;
				case 14: // スキン
					cls = StoreActivity.class;
					soundId = HSBSoundPool.SOUND_OF_OPEN_STORE;
					break;
				case 15:
					target = new PhotoBookListFragment();  // フォトブック
					soundId = HSBSoundPool.SOUND_OF_OPEN_PHOTO_BOOK;
					break;
				case 16: // Video player
					target = new VideoPlayerFragment();
					break;
				default:
					break;
				}
				
				// The sound plays before navigation for every matched tag.
				HSBSoundPool.INSTANCE.play(soundId);
				
				// Each case sets exactly one of target or cls. A fragment replaces this one inside
				// MainActivity, and an activity class is started with a plain intent.
				if(target!=null){
					//立即更新UI
					processJumpEvent(target);
					return;
				}
				if(cls!=null) {
					openActivity(cls);
				}
				return;
			}
		}
	}

	private void openActivity(Class<?> targetActivity) {
		if(targetActivity != null){
			Intent intent = new Intent(activity, targetActivity);
			startActivity(intent);				
		}
	}
	
	/**
	 * Delegates to MainActivity.replace, so the host must be a MainActivity.
	 */
	private void processJumpEvent(Fragment fragment) {
		((MainActivity)activity).replace(fragment);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ties the screen receiver to the view's lifetime and uses the same activity context that
		// registered it.
		screenActionRec.unRegisterScreenActionReceiver(activity);
	}
	
	/**
	 * Parses the top/index JSON into topRes. On status "0200" it copies the header image URLs,
	 * artist name and user email into MATConfig, updates the header image, and rebuilds the icons
	 * so the new flags are drawn.
	 */
	class ResponseHandler implements ResponseListener {
		@Override
		public void onResponse(String result) {
			topRes = GsonUtils
					.string2Obj(result, TopIndexResponse.class);

			// A null topRes or any other status leaves the screen unchanged.
			if (topRes != null && "0200".equals(topRes.getStatus())) {
				// 设置头象地址
				MATConfig.TOP_IMAGE_URL = topRes.getTop_img_url();
				MATConfig.ARTIST_IMAGE_URL = topRes.getArtist_image();
				// 设置用户名--邮箱地址
				MATConfig.artistName = topRes.getArtist_name();
				MATConfig.USER_EMAIL = topRes.getUser_email();
				
				((MainActivity)activity).setTopImage(imageLoader);
				// 初始化
				initComponent();
			}
		}
	};
	
	/**
	 * Forwards each in-app push to handlePushNotification. Its registration follows onResume and
	 * onPause.
	 */
	private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {                                            
			// 处理应用内推送通知
			handlePushNotification(intent);
		}
	};
	
	/**
	 * 图标
	 *
	 */
	public static class TitleModel {
		/** 图标加载index 对应资源id */
		public int index;
		/** 图标功能对应名称 */
		public String title;
		
		public TitleModel(int index, String title) {
			this.index = index;
			this.title = title;
		}
	}
	
	/**
	 * Marks the home data stale when the screen turns on or off, so the next onResume fetches
	 * top/index. It never fetches by itself.
	 */
	class ScreenActionReceiver extends BroadcastReceiver {
		private final String TAG = "ScreenActionReceiver";
		/**
		 * Tracks registration so that repeated register or unregister calls are applied only once.
		 */
		private boolean isRegisterReceiver = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				MATLog.d(TAG, "屏幕解锁广播...");
				refreshTop = true;
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				MATLog.d(TAG, "屏幕加锁广播...");
				refreshTop = true;
			}
		}
		
		/**
		 * ACTION_SCREEN_ON and ACTION_SCREEN_OFF are system broadcasts, so this registers with the
		 * Context rather than LocalBroadcastManager.
		 */
		public void registerScreenActionReceiver(Context mContext) {
			if(!isRegisterReceiver) {
				isRegisterReceiver = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				filter.addAction(Intent.ACTION_SCREEN_ON);            
				MATLog.d(TAG, "注册屏幕解锁、加锁广播接收者...");
				mContext.registerReceiver(this, filter);
			}
		}
		
		public void unRegisterScreenActionReceiver(Context mContext) {
			// The flag check avoids the IllegalArgumentException Android throws when a receiver
			// that is not registered is unregistered.
			if(isRegisterReceiver) {
				isRegisterReceiver = false;
				MATLog.d(TAG, "注销屏幕解锁、加锁广播接收者...");
				mContext.unregisterReceiver(this);
			}
		}
	}
}
