/*
 * Shows one friend's detail screen: the activity reads a friend id from its launching Intent and,
 * when the id is present, puts a fragment into the back container. The fragment inflates its
 * layout, looks up its views, then posts the user token plus the friend id to the friend-detail
 * endpoint through a DataLoader. The loader's success message on the handler parses the JSON into
 * a ProfileTopBean and share parameters, then fills the views. The YouTube preview is loaded in a
 * WebView whose taps open a full-screen player. SoundCloud audio goes in a second WebView, and the
 * link rows and share button act on the parsed bean.
 */
package jp.valnovel.android.hsb.activity.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Messageable;
import jp.valnovel.android.hsb.activity.BackBaseActivity;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.VideoViewActivity;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.fragment.profile.ProfileDiscoFragment;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.MyTwitter;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.util.WebUtils;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.hsb.view.MyRemoteImageView;
import jp.valnovel.android.hsb.view.SharePopupWindow;
import jp.valnovel.android.hsb.view.ShareView;
import jp.valnovel.android.ia.R;

import org.json.JSONObject;

public class FriendsDetailsActivity extends BackBaseActivity {
	/**
	 * Created only when this activity instance has none yet, so one fragment serves the activity.
	 */
	private Fragment mFragment;
	/**
	 * Read by the inner fragment through its enclosing activity when it builds the request.
	 */
	private String friendId;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		friendId = getIntent().getStringExtra("friend_id");
		// With no friend_id extra, no fragment is placed and the container stays empty.
		if (friendId != null) {
			if (mFragment == null) {
				mFragment = new FriendsDetailsFragment();
			}
			replaceContent(R.id.back_container, mFragment);
		}
	}

	/**
	 * Non-static inner class, so it can use friendId and the activity's members directly.
	 */
	class FriendsDetailsFragment extends BaseFragment implements
			View.OnClickListener {
		private MyRemoteImageView topImageView;
		private DTextView detailView, fanView, likeView, artistNameView,
				shakeView;
		private ProfileTopBean bean;
		/**
		 * Endpoint that returns the friend detail JSON.
		 */
		private String url = MATConfig.URL + "map/friend_detail";
		private View contentView;
		private WebView webView, audioWebView;
		
		/**
		 * Share parameters handed to both Facebook and Twitter sharing. Insertion order keeps
		 * "name" before "link", and a later put on the same key replaces its value in place.
		 */
		private LinkedHashMap<String, String> fb_params = new LinkedHashMap<String, String>();
		/**
		 * Set only when a YouTube URL was loaded. WebViewTouch reads it to decide whether taps
		 * open the player.
		 */
		private String youtubeUrl = null;
		/**
		 * Covers the video area until the preview WebView starts loading a page.
		 */
		private View curtainView;
		private LinearLayout soundCloudLayout, youtubeLayout,
				officalWebsiteLayout, wikiLayout, appLayout;

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// topImageView is assigned in onCreateView, so it is set whenever a view was created.
			topImageView.clean();
		}

		@Override
		public View onCreateView(final LayoutInflater inflater,
				final ViewGroup container, final Bundle savedInstanceState) {
			contentView = inflater.inflate(
					R.layout.friends_details_fragment_layout, container, false);
			// Views must be looked up before the request starts, because the handler fills them
			// when the response arrives.
			TouchDismissUtil.dismissTouchEvent(contentView);
			initComponent();
			String params = getUserTokenInfo();
			DataLoader dataLoader = new DataLoader(activity, url, handler);
			// The friend id is appended after the token string, so id 42 adds "&friend_id=42".
			dataLoader.execute( new String[] {params + "&friend_id=" + friendId });
			return contentView;
		}

		/**
		 * Built with the no-argument constructor, so it runs on the thread that creates the
		 * fragment. Only the success code is handled, and any other message leaves the views as
		 * inflated.
		 */
		Handler handler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				// 2000: the friend detail request has finished loading
				if (msg.what == MATConfig.MSG_SUCCESS) {
					// A missing or empty response body is dropped without parsing, and the screen
					// keeps its layout defaults.
					if (msg.obj == null || MATHelper.isEmpty(msg.obj.toString())) {
						return;
					}
					String json = msg.obj.toString();
					// Parsing must finish first, since inflateViewData reads the bean and only
					// acts when it is non-null.
					parseResult(json);
					inflateViewData();
				}
			}

		};

		private void initComponent() {
			TouchDismissUtil.dismissTouchEvent(contentView
					.findViewById(R.id.sound_header));
			TouchDismissUtil.dismissTouchEvent(contentView
					.findViewById(R.id.youtobe_header));

			artistNameView = (DTextView) contentView
					.findViewById(R.id.profile_top_artistname);
			detailView = (DTextView) contentView
					.findViewById(R.id.profile_top_detail);
			// Lets links in the HTML detail text, set later through Html.fromHtml, be tapped.
			detailView.setMovementMethod(LinkMovementMethod.getInstance());
			contentView.findViewById(R.id.profile_top_share)
					.setOnClickListener(this);
			topImageView = (MyRemoteImageView) contentView
					.findViewById(R.id.profile_top_img);
			topImageView.setScaleType(ImageView.ScaleType.MATRIX);

			fanView = (DTextView) contentView.findViewById(R.id.profile_top_day);
			likeView = (DTextView) contentView
					.findViewById(R.id.profile_top_fans);
			shakeView = (DTextView) contentView
					.findViewById(R.id.profile_top_shake);

			webView = (WebView) contentView
					.findViewById(R.id.profile_top_webview);
			// Only the video WebView gets this client. The audio WebView keeps default navigation.
			webView.setWebViewClient(webViewClient);

			audioWebView = (WebView) contentView
					.findViewById(R.id.profile_top_audio_webview);

			curtainView = (View) contentView
					.findViewById(R.id.profile_top_video_curtain);

			appLayout = (LinearLayout) contentView
					.findViewById(R.id.profile_top_app);
			appLayout.setOnClickListener(this);
			// The app row is made visible here whatever the response contains.
			appLayout.setVisibility(View.VISIBLE);

			youtubeLayout = (LinearLayout) contentView
					.findViewById(R.id.account_top_youtube);
			youtubeLayout.setOnClickListener(this);
			soundCloudLayout = (LinearLayout) contentView
					.findViewById(R.id.account_top_sound_cloud);
			soundCloudLayout.setOnClickListener(this);
			officalWebsiteLayout = (LinearLayout) contentView
					.findViewById(R.id.account_top_official_website);
			officalWebsiteLayout.setOnClickListener(this);

			wikiLayout = (LinearLayout) contentView.findViewById(R.id.profile_top_wiki);
			wikiLayout.setOnClickListener(this);
		}

		/**
		 * Plain holder for the friend_detail object. Fields are read as strings, and several here
		 * are never filled by parseResult.
		 */
		private final class ProfileTopBean {
			public String fans_total;
			public String shake_total;
			public String name;
			public String image;
			public String share_flag;
			public String youtube_url;
			public String sound_cloud_url;
			public String website_url;
			public String detail;
			public String email;
			public String like_total;
			public String sound_cloud_url_public_flag;
			public String app_url;
			public String youtube_publish_flag;
			public String website_url_publish_flag;
			public String wikipedia;
		}

		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Hides the curtain as soon as any page starts, not when it finishes.
				curtainView.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps every followed link inside this WebView instead of an
				// external browser. A chrome client is attached before each such load.
				view.setWebChromeClient(new WebChromeClient());
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Attaches a new touch listener after every finished page, replacing the previous
				// one.
				webView.setOnTouchListener(new WebViewTouch());
			}

		};
		// Opens the video in the full-screen player when the preview is tapped
		private class WebViewTouch implements View.OnTouchListener {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are only intercepted when a video URL was recorded.
				if(youtubeUrl != null && !youtubeUrl.isEmpty()) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_UP:
						// Music is paused before the player starts, so the two do not play at
						// once.
						pauseMusicPlayer();
						Intent intent = new Intent(activity, VideoViewActivity.class);
						intent.putExtra("url", youtubeUrl);
						startActivity(intent);
						break;
					}
					// Consumes every touch event, including moves, so the preview page itself
					// never receives taps or scrolls while a video URL is set.
					return true;
				}
				// With no video URL, the WebView handles touches normally.
				return false;
			}
			
		}

		private void parseResult(final String value) {
			// Any parse error, including a missing key, is swallowed. Because bean is created
			// before the fields are read, a failure part-way leaves a bean with the earlier fields
			// set and the rest null.
			try {
				JSONObject jsonObject = new JSONObject(value);
				if (jsonObject != null) {
					bean = new ProfileTopBean();
					status = jsonObject.getString("status");
					top_img_url = jsonObject.getString("top_img_url");
					top_img_version = jsonObject.getString("top_img_version");
					version = jsonObject.getString("version");
					// Friend fields come from the nested friend_detail object. artist_image, read
					// below, comes from the top-level object.
					JSONObject jo = jsonObject.getJSONObject("friend_detail");
					bean.fans_total = jo.getString("fans_total");
					bean.shake_total = jo.getString("shake_total");
					bean.name = jo.getString("name");
					bean.image = jo.getString("image");
					bean.share_flag = jo.getString("share_flag");
					bean.youtube_url = jo.getString("youtube_url");

					bean.sound_cloud_url = jo.getString("sound_cloud_url");

					bean.website_url = jo.getString("website_url");
					bean.detail = jo.getString("detail");
					bean.email = jo.getString("email");
					bean.like_total = jo.getString("like_total");

					// Link preference is YouTube, then SoundCloud, then the artist image. For
					// example, an empty youtube_url and a non-empty sound_cloud_url give the
					// SoundCloud link.
					fb_params.put("name", bean.name);
					// getString gives "" or "null", never null, for a missing link.
					if(!jo.isNull("youtube_url") && !bean.youtube_url.isEmpty()){
						fb_params.put("link", bean.youtube_url);
					}
					else if(!jo.isNull("sound_cloud_url") && !bean.sound_cloud_url.isEmpty()){
						fb_params.put("link", bean.sound_cloud_url);
					}
					else{
						fb_params.put("link", jsonObject.getString("artist_image"));
					}		
				}
			} catch (Exception e) {
			}
		}

		private void inflateViewData() {
			// A null bean, from an exception at JSONObject construction, leaves every view
			// untouched.
			if (bean != null) {
				title.setText(bean.name);
				topImageView.setImageUrl(bean.image);
				topImageView.start();
				fanView.setText(bean.fans_total);
				likeView.setText(bean.like_total);
				shakeView.setText(bean.shake_total);
				artistNameView.setText(bean.name);
				if (bean.detail != null) {
					detailView.setText(Html.fromHtml(bean.detail));
				}

				if (bean.youtube_url != null && !bean.youtube_url.isEmpty()) {
					youtubeLayout.setVisibility(View.VISIBLE);
					webView.loadUrl(bean.youtube_url);
					// Recorded only after the preview load starts, which enables the tap-to-play
					// listener.
					youtubeUrl = bean.youtube_url;
				} else {
					contentView.findViewById(R.id.youtube_webview_area)
							.setVisibility(View.GONE);
					youtubeLayout.setVisibility(View.GONE);
				}
				if (bean.sound_cloud_url != null
						&& !bean.sound_cloud_url.isEmpty()) {
					audioWebView.loadUrl(bean.sound_cloud_url);
					// A missing SoundCloud URL hides the audio area, its bottom bar and the link
					// row.
					soundCloudLayout.setVisibility(View.VISIBLE);
				} else {
					contentView.findViewById(R.id.sound_clound_webview_area)
							.setVisibility(View.GONE);
					contentView.findViewById(R.id.sound_bottom).setVisibility(
							View.GONE);
					soundCloudLayout.setVisibility(View.GONE);
				}

				// The website row is only ever hidden here. Otherwise it keeps its layout
				// visibility.
				if (bean.website_url == null || bean.website_url.isEmpty()) {
					officalWebsiteLayout.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onClick(final View v) {
			// The push sound plays on every click, before the view id is checked.
			HSBSoundPool.INSTANCE
					.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
			switch (v.getId()) {
			case R.id.profile_top_share:
				SharePopupWindow.showSharePopup(v, new ShareView(activity, new Messageable() {

					@Override
					public void sendMessage(int msg) {
						// The share history is recorded for any choice, before the message code is
						// checked. Code 0 shares through the activity's share_msg and code 1
						// through Twitter, both with fb_params.
						shareHistory(MATConfig.SHARE_PROFILE,MATConfig.ARTIST_ID);
						switch(msg){
							case 0:
								((BaseActivity)getActivity()).share_msg(fb_params);
							break;
							case 1:
								MyTwitter.getInstance().twitter_share(activity, fb_params);
								
							break;
						}
					}
				}));

				break;
			case R.id.profile_top_descography_area:
				((MainActivity) getActivity())
						.replace(new ProfileDiscoFragment());
				break;
			case R.id.account_top_youtube:
				// The link rows need a loaded bean. Before the response arrives, or when a URL is
				// null, a tap does nothing beyond the click sound.
				if (bean != null && bean.youtube_url != null) {
					WebUtils.showBrowser(activity, bean.youtube_url);
				}
				break;
			case R.id.account_top_sound_cloud:
				if (bean != null && bean.sound_cloud_url != null) {
					WebUtils.showBrowser(activity, bean.sound_cloud_url);
				}
				break;
			case R.id.account_top_official_website:
				if (bean != null && bean.website_url != null) {
					WebUtils.showBrowser(activity, bean.website_url);
				}
				break;
			}
		}

	}
}
