/*
 * Shows an artist profile screen: onCreateView inflates the layout, binds the widgets in
 * initComponent and starts a DataLoader whose reply comes back through handler. The handler passes
 * the JSON text to parseResult and then to inflateViewData. parseResult fills a ProfileTopBean and
 * the share parameters; inflateViewData copies the bean into text views, the remote image and two
 * WebViews, and hides areas whose links are empty. onClick routes taps on the share button, the
 * discography area and the four link rows. A WebViewClient turns touches on the YouTube WebView
 * into a launch of VideoViewActivity once a page has finished loading.
 */
package jp.valnovel.android.hsb.fragment.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.LinkedHashMap;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Messageable;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.VideoViewActivity;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.util.MyTwitter;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.util.WebUtils;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.hsb.view.MyRemoteImageView;
import jp.valnovel.android.hsb.view.SharePopupWindow;
import jp.valnovel.android.hsb.view.ShareView;
import jp.valnovel.android.ia.R;

import org.json.JSONObject;

public class ProfileTopFragment extends BaseFragment implements View.OnClickListener{

	private View contentView;
	private DTextView	artistNameView;
	private DTextView	detailView;
	private MyRemoteImageView  topImageView;
	private DTextView	likeView;
	private DTextView	fanView;
	private DTextView	shakeView;
	private Button		shareButton;
	private WebView		webView;
	private WebView 	audioWebView;
	private View 		curtainView;
	private LinearLayout youtubeLayout;
	private LinearLayout soundCloudLayout;
	private LinearLayout officalWebsiteLayout;
	private LinearLayout wikipediaLayout;
	private LinearLayout discographyLayout;
	private ScrollView sv;
	private String url = MATConfig.PROFILE_TOP;
	/**
	 * Scroll offset saved when the discography screen is opened; it belongs to the fragment object
	 * rather than its views, so a later onCreateView on the same instance scrolls back to it.
	 */
	private int y = 0;

	/**
	 * Runs the parse and view update only for a MSG_SUCCESS message whose payload has non-empty
	 * text; any other message is dropped and the views keep what they showed before.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MATConfig.MSG_SUCCESS || msg.obj == null || MATHelper.isEmpty(msg.obj.toString())) {
				return;
			}
			// Parsing must come first because inflateViewData reads only the bean that parseResult
			// leaves behind; after a failed parse the bean is null and the view update returns at
			// once.
			parseResult(msg.obj.toString());
			inflateViewData();

		}
	};

	/**
	 * Holds the artist fields as raw strings, counts included, so the view code can test them for
	 * null or empty and show them as given; like_num is read from the like_total key.
	 */
	private final class ProfileTopBean{
		//fans相関
		public String fans_count;
		public String days;
		public String shake_num;
		//artist
		public String artist_name;
		public String image;
		public String share;
		public String youtube_url;
		public String sound_cloud_url;
		public String website_url;
		public String wikipedia_url;
		public String detail;
		//like
		public String like_num;
	}

	private ProfileTopBean bean;
	/**
	 * Parameters handed to both share targets; insertion order keeps name ahead of link, and each
	 * successful parse overwrites both keys.
	 */
	private LinkedHashMap<String, String> fb_params = new LinkedHashMap<String, String>();
	/**
	 * Set only when a non-empty YouTube URL is shown; WebViewTouch reads it to decide whether
	 * touches launch the video player.
	 */
	private String youtubeUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_res_id = R.string.profile_top_title;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Calls clean on the image view, which the next onCreateView replaces with a newly
		// inflated one.
		topImageView.clean();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.profile_top_fragment_layout, container, false);

		TouchDismissUtil.dismissTouchEvent(contentView);
		initComponent();

		String params = getUserTokenInfo();
		// The loader posts its reply to handler, so parsing and the view update run later, after
		// this method has already returned the view.
		DataLoader dataLoader = new DataLoader(activity, url, handler);
		dataLoader.setUseCahce(true);
		dataLoader.execute(params);

		// y is 0 on first display and holds the saved offset after a visit to the discography
		// screen. The scroll is posted 50 ms later instead of run here, while the freshly inflated
		// ScrollView is not yet laid out.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sv.scrollTo(0, y);
			}
		}, 50);
		return contentView;
	}

	private void initComponent(){
		TouchDismissUtil.dismissTouchEvent(contentView.findViewById(R.id.sound_header));
		TouchDismissUtil.dismissTouchEvent(contentView.findViewById(R.id.youtobe_header));
		//アーティスト情報
		artistNameView = (DTextView) contentView.findViewById(R.id.profile_top_artistname);
		detailView		= (DTextView) contentView.findViewById(R.id.profile_top_detail);
		// LinkMovementMethod makes links in the HTML detail text, set in inflateViewData, respond
		// to taps.
		detailView.setMovementMethod(LinkMovementMethod.getInstance());
		shareButton		= (Button) contentView.findViewById(R.id.profile_top_share);
		shareButton.setOnClickListener(this);
		//アーティスト画像
		topImageView	= (MyRemoteImageView) contentView.findViewById(R.id.profile_top_img);
		topImageView.setScaleType(ImageView.ScaleType.MATRIX);
		//いいね、Fan、振られた回数
		likeView		= (DTextView) contentView.findViewById(R.id.profile_top_likes);
		fanView			= (DTextView) contentView.findViewById(R.id.profile_top_fans);
		shakeView		= (DTextView) contentView.findViewById(R.id.profile_top_shake);
		//Youtubeエリア
		webView= (WebView)contentView.findViewById(R.id.profile_top_webview);
		// Only the YouTube WebView gets this client, so the curtain and the touch redirect apply
		// to it alone; the audio WebView keeps default handling.
		webView.setWebViewClient(webViewClient);
		//Soundエリア
		audioWebView = (WebView)contentView.findViewById(R.id.profile_top_audio_webview);
		//カーテン
		curtainView = contentView.findViewById(R.id.profile_top_video_curtain);
		//ディスコグラフィー
		discographyLayout = (LinearLayout)contentView.findViewById(R.id.profile_top_descography_area);
		discographyLayout.setOnClickListener(this);
		discographyLayout.setVisibility(View.VISIBLE);
		//ユーチューブ
		youtubeLayout = (LinearLayout)contentView.findViewById(R.id.account_top_youtube);
		youtubeLayout.setOnClickListener(this);
		//ソーシャルエリア
		soundCloudLayout = (LinearLayout)contentView.findViewById(R.id.account_top_sound_cloud);
		soundCloudLayout.setOnClickListener(this);
		officalWebsiteLayout = (LinearLayout)contentView.findViewById(R.id.account_top_official_website);
		officalWebsiteLayout.setOnClickListener(this);
		wikipediaLayout = (LinearLayout)contentView.findViewById(R.id.account_top_wikipedia);
		wikipediaLayout.setOnClickListener(this);
		sv = (ScrollView) contentView.findViewById(R.id.sv_profile_top);

	}

	private void parseResult(String value) {
		try {
			JSONObject jsonObject = new JSONObject(value);
			if (jsonObject != null) {
				// The bean is assigned before any field is read. getString throws when a key is
				// missing, and the catch below then drops the partly filled bean, so
				// inflateViewData shows nothing of it.
				bean = new ProfileTopBean();
				// ステータス
				status = jsonObject.getString("status");
				//上部画像
				top_img_url = jsonObject.getString("top_img_url");
				top_img_version = jsonObject.getString("top_img_version");
				version = jsonObject.getString("version");
				JSONObject artist = jsonObject.getJSONObject("artist");
				//アーティスト情報
				bean.fans_count		= artist.getString("fans_count");
				bean.days			= artist.getString("days");
				bean.shake_num		= artist.getString("shake_num");
				bean.artist_name	= artist.getString("artist_name");
				bean.image			= artist.getString("image");
				bean.share			= artist.getString("share");//シェアボタン
				bean.youtube_url	= artist.getString("youtube_url");
				bean.sound_cloud_url = artist.getString("sound_cloud_url");
				bean.website_url	= artist.getString("website_url");
				bean.wikipedia_url	= artist.getString("wikipedia_url");
				bean.detail			= artist.getString("detail");
				bean.like_num    = artist.getString("like_total");
				//シェア用のセット
				fb_params.put("name", bean.artist_name);
				// getString gives "" or "null", never null, for a missing link.
				if (!artist.isNull("youtube_url") && !bean.youtube_url.isEmpty()) {
					fb_params.put("link", bean.youtube_url);
				} else if (!artist.isNull("sound_cloud_url") && !bean.sound_cloud_url.isEmpty()) {
					fb_params.put("link", bean.sound_cloud_url);
				}else{
					// With neither link set, the share link falls back to the top-level
					// artist_image value. For example, an empty youtube_url with a non-empty
					// sound_cloud_url takes the sound cloud branch above.
					fb_params.put("link", jsonObject.getString("artist_image"));
				}
			}

		} catch (Exception e) {
			// A null bean also makes the link-row taps in onClick return without acting.
			bean = null;
		}
	}

	/**
	 * 取得したデータを画面に反映する
	 */
	private void inflateViewData(){
		if (null == bean) {
			return;
		}
		// share is a flag string: null or "0" hides the button, and any other value, such as "1",
		// shows it.
		if(bean.share == null || bean.share.equals("0")){
			shareButton.setVisibility(View.GONE);
		}else{
			shareButton.setVisibility(View.VISIBLE);
		}
		//画像
		topImageView.setImageUrl(bean.image);
		topImageView.start();

		//いいね、Fan、振られた回数
		if (bean.like_num == null || bean.like_num.isEmpty())
			likeView.setText("0");
		else
			likeView.setText(bean.like_num);
		// Each count falls back to "0" when missing or empty, so an empty fans_count shows 0
		// rather than a blank field.
		if (bean.fans_count == null || bean.fans_count.isEmpty()) {
			fanView.setText("0");
		}
		else
			fanView.setText(bean.fans_count);
		if (bean.shake_num == null || bean.shake_num.isEmpty()) {
			shakeView.setText("0");
		}
		else
			shakeView.setText(bean.shake_num);

		//名前
		artistNameView.setText(bean.artist_name);
		//詳細
		detailView.setText(Html.fromHtml(bean.detail));
		//youtube
		if (bean.youtube_url == null || bean.youtube_url.isEmpty()) {
			// With no YouTube URL, both the player area and the link row are hidden and youtubeUrl
			// stays null, so touches on the WebView are not intercepted.
			contentView.findViewById(R.id.youtube_webview_area).setVisibility(View.GONE);
			youtubeLayout.setVisibility(View.GONE);
		} else {
			youtubeLayout.setVisibility(View.VISIBLE);
			webView.loadUrl(bean.youtube_url);
			// Recorded for WebViewTouch, which only starts the video activity when this is set.
			youtubeUrl = bean.youtube_url;
		}
		// sound cloud
		if (bean.sound_cloud_url == null || bean.sound_cloud_url.isEmpty()) {
			// An empty sound cloud URL hides the audio player area, the area below it and the link
			// row together.
			contentView.findViewById(R.id.sound_clound_webview_area).setVisibility(View.GONE);
			contentView.findViewById(R.id.sound_bottom).setVisibility(View.GONE);
			soundCloudLayout.setVisibility(View.GONE);
		} else {
			audioWebView.loadUrl(bean.sound_cloud_url);
			soundCloudLayout.setVisibility(View.VISIBLE);

		}
		// website url
		if (bean.website_url == null || bean.website_url.isEmpty()){
			officalWebsiteLayout.setVisibility(View.GONE);
		}
		// wikipedia url
		if (bean.wikipedia_url == null || bean.wikipedia_url.isEmpty()) {
			wikipediaLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The push sound plays for every click before the id is checked.
		HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
		switch (v.getId()) {
		//シェア
		case R.id.profile_top_share:{
			SharePopupWindow.showSharePopup(v, new ShareView(activity,new Messageable() {

				@Override
				public void sendMessage(int snsCode) {
					//シェア履歴の登録
					shareHistory(MATConfig.SHARE_PROFILE,MATConfig.ARTIST_ID);
					// History is recorded before this switch, so a code other than 0 or 1 still
					// records a share while posting nothing. Code 0 goes through the activity's
					// share_msg and code 1 through MyTwitter, both with fb_params.
					switch (snsCode) {
					case 0:{
						((BaseActivity)getActivity()).share_msg(fb_params);
						break;
					}

					case 1:{
						MyTwitter.getInstance().twitter_share(activity,fb_params);
						break;
					}
					default:
						break;
					}
				}
			}));
			break;
		}
		//ディスコグラフィー
		case R.id.profile_top_descography_area:{
			// Saves the current offset in y before leaving, so the delayed scroll in onCreateView
			// restores it; this local shadows the sv field but looks up the same view.
			ScrollView sv = (ScrollView) contentView.findViewById(R.id.sv_profile_top);
			y = sv.getScrollY();
			MATLog.d("", "y : " + sv.getScrollY());
			((MainActivity)getActivity()).replace(new ProfileDiscoFragment());
			break;
		}
		case R.id.account_top_youtube:
			// Link rows do nothing until a reply has parsed; a null bean or a null URL returns
			// early, and the three rows below follow the same pattern.
			if (bean == null) {
				return;
			} else if (bean.youtube_url == null) {
				return;
			}
			WebUtils.showBrowser(activity, bean.youtube_url);
			break;
		case R.id.account_top_sound_cloud:
			if (bean == null) {
				return;
			} else if (bean.sound_cloud_url == null) {
				return;
			}
			WebUtils.showBrowser(activity, bean.sound_cloud_url);
			break;
		case R.id.account_top_official_website:
			if (bean == null) {
				return;
			} else if (bean.website_url == null) {
				return;
			}
			WebUtils.showBrowser(activity, bean.website_url);
			break;
		case R.id.account_top_wikipedia:
			if (bean == null) {
				return;
			} else if (bean.wikipedia_url == null) {
				return;
			}
			WebUtils.showBrowser(activity, bean.wikipedia_url);
			break;
		}
	}

	private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The curtain over the video area is hidden as soon as any page starts loading.
            curtainView.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Touches on the WebView open the video player instead.
			webView.setOnTouchListener(new WebViewTouch());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			// Every navigation stays inside the same WebView: a WebChromeClient is installed, the
			// URL is loaded here, and returning true stops the default handling.
			webview.setWebChromeClient(new WebChromeClient());
			webview.loadUrl(url);
			return true;
		}

    };

	/**
	 * Installed only after a page finishes. Without a YouTube URL it returns false so the WebView
	 * handles the touch itself; otherwise it consumes every event and acts only on ACTION_UP.
	 */
	private class WebViewTouch implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (youtubeUrl == null || youtubeUrl.isEmpty()) {
				return false;
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// The music player is paused before the video activity starts; that activity
					// receives the URL under the extra key url.
					pauseMusicPlayer();
					Intent i = new Intent(activity, VideoViewActivity.class);
					i.putExtra("url", youtubeUrl);
					startActivity(i);
					break;
			}

			return true;
		}
	}
}
