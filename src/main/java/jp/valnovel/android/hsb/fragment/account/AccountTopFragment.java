/*
 * Builds the account top screen: the profile header, a photo pager with at most five slots, a
 * level pentagon that swaps with a bar graph, and links to other account screens. onCreateView
 * finds and wires the views, then starts a DataLoader whose reply reaches `handler`. On success,
 * parseResult loads the photo list, levels and totals, then inflateViewData fills the header. The
 * `images` list is shared by the pager adapter, the page listener, the arrow and trash clicks, the
 * upload callbacks and removePager; all of them keep `currentIndex` and the arrow and trash
 * visibility in step with it. When fewer than five photos exist, the list ends with an entry whose
 * URL is empty, and its page opens the photo upload dialog.
 */
package jp.valnovel.android.hsb.fragment.account;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.dto.UserPhotoDetail;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.fragment.account.AccontEditFragment.RefreshCallback;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.AccountTopResponse;
import jp.valnovel.android.hsb.response.PhotoUploadResponse;
import jp.valnovel.android.hsb.response.Response;
import jp.valnovel.android.hsb.skinfactory.PlayerSkinFactory;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.DeviceUtil;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.ImageLoadUtil;
import jp.valnovel.android.hsb.util.MATBitmapFactory;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.util.SelectPictureTool;
import jp.valnovel.android.hsb.util.SelectPictureTool.UploadListener;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.hsb.view.PolygonInPentagonView;
import jp.valnovel.android.ia.R;

public class AccountTopFragment extends BaseFragment implements OnClickListener {
	
	/**
	 * Preference key read with a default of true, so a missing entry counts as a first login.
	 * onCreate writes false before it shows the transfer-ID alert, so the alert appears only once.
	 */
	public static final String ACCOUN_FIRST_LOGIN = "AccountFirstLogin";
	/**
	 * Preference key for the save-transfer-ID tip, read with a default of false so the tip shows
	 * until the user closes it. The close icon's listener writes true.
	 */
	private static final String CLOSED_SAVE_TRANSFERID = "CLOSED_SAVE_TRANSFERID";
	private ImagePagerAdapter adapter ;
	private LinearLayout transferLayout,appverLayout,termsLayout,policyLayout;
	private ViewPager pager;
	private ImageView selectRightIv,selectLeftIv,trashIv;
	private ImageView iconView;
	private DTextView userNameView;
	private DTextView profileView;
	private DTextView descriptionView;
	private DTextView shakeCountView;
	private DTextView coinsTv;
	private DTextView totalLevelTv;
	private Button memberButton;
	private WebView webView;
	private PolygonInPentagonView mPolygonInPentagon;
	private LinearLayout settingLayout;
	private RelativeLayout barGraphLayout,saveTipLayout;
	private ImageView tipCloseIv;
	/**
	 * Bar ImageViews in the same order as `levels`: index 0 purchase, 1 like, 2 shake, 3 talk, 4
	 * share.
	 */
	private int[] barGraphIds = new int[] {
			R.id.member_bar, R.id.like_bar, R.id.shake_bar, R.id.talk_bar, R.id.share_bar
	};
	/**
	 * Indexed directly by a level value, so a level of 3 shows score_3; levels outside 0..5 would
	 * index past this array.
	 */
	private int[] barGraphImageIds = new int[] {
			R.drawable.score_0, R.drawable.score_1, R.drawable.score_2, R.drawable.score_3, R.drawable.score_4, R.drawable.score_5
	};
	private SelectPictureTool photoTool = null;
	private SelectPictureTool uploadImagesTool = null;
	/**
	 * Sizes `totals` and `levels` only; the photo limit below uses the literals 5 and 4.
	 */
	private final int MAX_SIZE = 5;
	private String totals[] = new String[MAX_SIZE];
	private int levels[] = new int[MAX_SIZE];
	/**
	 * Groups thousands with commas, e.g. 1234567 formats as "1,234,567".
	 */
	private NumberFormat formater = new DecimalFormat("###,###");
	/**
	 * Position of the selected pager page. onPageSelected and the arrow clicks update it, and
	 * trash and removePager read it to pick which photo to act on.
	 */
	int currentIndex = 0;
	/**
	 * Stays -1 until inflateViewData stores the server's coin total; while it is -1 the purchase
	 * area ignores clicks.
	 */
	private int coin = -1;
	private ArrayList<UserPhotoDetail> images;
	/**
	 * Receives the DataLoader result for the account top request. Only MSG_SUCCESS with a
	 * non-empty payload is handled, and parseResult must run first because inflateViewData reads
	 * the `accountTopRes` it sets.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MATConfig.MSG_SUCCESS) {
				if (msg.obj != null && !MATHelper.isEmpty(msg.obj.toString())) {
					parseResult(String.valueOf(msg.obj));
					inflateViewData();
				}
			}
		}
	};
	/**
	 * Gets the local path of a just-uploaded avatar through the "localPath" Bundle key and shows
	 * that file in the icon instead of downloading it again. The upload callback goes through this
	 * handler so the view is touched on the handler's thread.
	 */
	private Handler uploadHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			
			String localPath = msg.getData().getString("localPath");
			Bitmap bitmap = MATBitmapFactory.getLoacalBitmap(localPath);
			iconView.setImageBitmap(bitmap);
			
		}
	};
	
	/**
	 * Null until the first successful parseResult; inflateViewData does nothing while it is null.
	 */
	AccountTopResponse accountTopRes = null;
	//The contentView.
	private View contentView;
	
	/**
	 * Setting any WebViewClient keeps page navigation inside `webView` instead of handing URLs to
	 * an external browser.
	 */
	private WebViewClient viewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Avatar tool: posts to user/save_user_image and, on success, forwards the local file path
		// to `uploadHandler`.
		photoTool = new SelectPictureTool(activity, "user/save_user_image");
		photoTool.setUploadListen(new UploadListener(){

			@Override
			public void onUploadSuccess(String result, String localPath) {
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("localPath", localPath);
				msg.setData(bundle);
				uploadHandler.sendMessage(msg);
			}
		
			
		});
		
		// Gallery tool: posts to account/upload_photo, and a reply with a non-empty photo URL
		// becomes a new entry in `images`.
		uploadImagesTool = new SelectPictureTool(activity, "account/upload_photo");
		uploadImagesTool.setUploadListen(new UploadListener() {
			@Override
			public void onUploadSuccess(String result, String localPath) {
				PhotoUploadResponse uploadRes = GsonUtils.string2Obj(result, PhotoUploadResponse.class);
				String url = uploadRes.getPhoto_url();
				if (url != null && !url.isEmpty()) {
					UserPhotoDetail photo = new UserPhotoDetail();
					photo.setPhoto_id(uploadRes.getPhoto_id());
					photo.setPhoto_url(url);
					// The size is checked before inserting. With [A, B, slot], the new photo is
					// added at index 2, giving [A, B, new, slot]. With five entries [A, B, C, D,
					// slot], index 4 (the slot) is replaced, giving [A, B, C, D, new], which has
					// no upload slot.
					if (images.size() == 5) {
						// 5枚限定のため配列の一番後ろに追加
						// 最後に追加されたものが常にBitmadも指す
						images.set(4, photo);
					} else {
						images.add(images.size() - 1, photo);
					}
					
					// Reaching 5 entries here shows trash and left arrow; the right arrow shows only
					// while a page (the upload slot) follows the current one.
					if (images.size() == 5) {
						trashIv.setVisibility(View.VISIBLE);
						selectLeftIv.setVisibility(View.VISIBLE);
						selectRightIv.setVisibility(currentIndex < images.size() - 1 ? View.VISIBLE : View.GONE);
					}
					
					// Together with the adapter's POSITION_NONE, every page is rebuilt, so the
					// shifted positions show the right images.
					adapter.notifyDataSetChanged();
				}
			}
		});
		this.title_res_id = R.string.account_top_title;
		
		//For keep transferid.
		boolean firstLogin = DataStoreUtil.getInstance(activity).getBooleanFromDb(ACCOUN_FIRST_LOGIN,true);
		if(firstLogin)
		{			
			DataStoreUtil.getInstance(activity).setDataBooleanDb(ACCOUN_FIRST_LOGIN, false);
			MATAlertDialog.showAlertDialog(activity, activity.getString(R.string.account_keep_transferid_msg), activity.getString(R.string.account_keep_transferid_title));
		}
	}
	
	@Override
	public void onDestroy() {
		((MainActivity)activity).setPhotoTool(null);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//设置空点击事件
		contentView = inflater.inflate(R.layout.account_top_fragment_layout,
				container, false);
		// initComponents must run before the load starts because the handler's callbacks use the
		// views it looks up. The request is sent with the user token info.
		TouchDismissUtil.dismissTouchEvent(contentView);
		initComponents();

		DataLoader dataLoader = new DataLoader(activity, MATConfig.ACCOUNT_TOP, handler);
		dataLoader.execute(getUserTokenInfo());

		return contentView;
	}
	
	/**
	 * Returns five values from 1 to 5. nextInt(6) gives 0..5 and 0 is changed to 1, so 1 comes up
	 * twice as often as each other value.
	 */
	private int[] getRandomVaules() {
		int[] values = new int[5];
		for (int i = 0; i < 5; i ++) {
			values[i] = new Random().nextInt(6);
			if (values[i] == 0) values[i] = 1;
		}
		return values;
	}

	//Init the components.
	private void initComponents() {
		// The tip views are only looked up when the tip is still open; otherwise `saveTipLayout`
		// and `tipCloseIv` stay null.
		boolean closedTip = DataStoreUtil.getInstance(activity).getBooleanFromDb(CLOSED_SAVE_TRANSFERID,false);
		
		if (!closedTip) {
			saveTipLayout=(RelativeLayout) contentView.findViewById(R.id.account_save_tip_layout);
			saveTipLayout.setVisibility(View.VISIBLE);
			tipCloseIv = (ImageView) contentView.findViewById(R.id.account_close_icon);
			tipCloseIv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveTipLayout.setVisibility(View.GONE);
					DataStoreUtil.getInstance(activity).setDataBooleanDb(CLOSED_SAVE_TRANSFERID, true);
				}
			});
		}
		totalLevelTv = (DTextView) contentView.findViewById(R.id.level_tv);
		// Each new view gets a fresh list and adapter; the adapter reads the `images` field
		// directly, not a copy.
		images = new ArrayList<UserPhotoDetail>();
		adapter = new ImagePagerAdapter();
		
		pager = (ViewPager) contentView.findViewById(R.id.account_pager);
		pager.setAdapter(adapter);
		// A new view (e.g. back from a replace) starts on page 0, so the trash and arrows must too.
		currentIndex = 0;
		pager.setCurrentItem(currentIndex);
		// The listener is attached after setCurrentItem, so no callback fires before the arrow and
		// trash views below are assigned.
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;

				// 最大数から1減らした(空のBitmapが最後に入っているから)
				if (currentIndex == images.size() - 1 && images.get(currentIndex).getPhoto_url().isEmpty()) {
					trashIv.setVisibility(View.GONE);
				} else {
					trashIv.setVisibility(View.VISIBLE);
				}
				
				// Arrows follow the position: with four entries, page 0 shows only right, pages 1
				// and 2 show both, and page 3 shows only left. One entry hides both.
				int size = images.size();
				if (size > 1) {
					if (currentIndex == 0) {
						selectLeftIv.setVisibility(View.GONE);
						selectRightIv.setVisibility(View.VISIBLE);
					} else if (currentIndex == size - 1) {
						selectLeftIv.setVisibility(View.VISIBLE);
						selectRightIv.setVisibility(View.GONE);
					} else {
						selectLeftIv.setVisibility(View.VISIBLE);
						selectRightIv.setVisibility(View.VISIBLE);
					}
				} else {
					selectLeftIv.setVisibility(View.GONE);
					selectRightIv.setVisibility(View.GONE);
				}
			}
		});
		
		selectLeftIv = (ImageView) contentView.findViewById(R.id.left_arrow);
		selectRightIv = (ImageView) contentView.findViewById(R.id.right_arrow);
		selectLeftIv.setOnClickListener(this);
		selectRightIv.setOnClickListener(this);
		selectLeftIv.setVisibility(View.GONE);
		selectRightIv.setVisibility(View.GONE);
		
		trashIv = (ImageView) contentView.findViewById(R.id.account_trash);
		trashIv.setVisibility(View.GONE);
		trashIv.setOnClickListener(this);
		
		mPolygonInPentagon = (PolygonInPentagonView) contentView.findViewById(R.id.polygon);
		mPolygonInPentagon.setOnClickListener(this);
		
		barGraphLayout = (RelativeLayout) contentView.findViewById(R.id.bar_graph_layout);
		barGraphLayout.setOnClickListener(this);
		
		iconView = (ImageView) contentView.findViewById(R.id.account_top_icon_img);
		userNameView = (DTextView) contentView.findViewById(R.id.account_top_username_text_view);
				
		profileView  = (DTextView)contentView.findViewById(R.id.account_top_profile_text_view);
		shakeCountView = (DTextView) contentView.findViewById(R.id.account_top_shake_count_text_view);
		coinsTv = (DTextView) contentView.findViewById(R.id.account_top_coins_count_text_view);
		
		// Vertical gradient from y 0 to the text size. A null positions array spreads the four
		// colours evenly, and CLAMP repeats the edge colours beyond that height.
		Shader shader=new LinearGradient(0,0,0,coinsTv.getTextSize(),new int[]{0xff35cf8c,0xff0743cf,0xff2d85d9,0xffdc2256},null,TileMode.CLAMP);//创建一个线性渐变  
		coinsTv.getPaint().setShader(shader);
		// White-to-skin-colour background. setBackground exists only from API 16 (JELLY_BEAN), so
		// older devices use setBackgroundDrawable.
		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.WHITE, PlayerSkinFactory.getContentColor()});
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    contentView.findViewById(R.id.account_top_bg).setBackground(grad);
		} else {
		    contentView.findViewById(R.id.account_top_bg).setBackgroundDrawable(grad);
		}

		descriptionView = (DTextView) contentView.findViewById(R.id.account_top_description_text_view);
		
	
		iconView.setOnClickListener(this);
		profileView.setOnClickListener(this);

		// Only payStatus 1 gives the profile badge black text and the coloured fire icon; any
		// other value uses gray.
		if (MATConfig.payStatus == 1) {
			profileView.setTextColor(Color.BLACK);
			profileView.setBackgroundResource(R.drawable.account_top_fire_icon);
		} else {
			profileView.setTextColor(Color.GRAY);
			profileView.setBackgroundResource(R.drawable.account_top_gray_fire_icon);
		}
		
		webView = (WebView) contentView.findViewById(R.id.account_top_webview);
		webView.setWebViewClient(viewClient);
		memberButton = (Button) contentView.findViewById(R.id.account_top_memeber_button);
		memberButton.setOnClickListener(this);
		LinearLayout purchaseLayout = (LinearLayout) contentView.findViewById(R.id.account_top_purchase_area);
		purchaseLayout.setOnClickListener(this);
		settingLayout = (LinearLayout) contentView.findViewById(R.id.account_top_setting_area);
		settingLayout.setOnClickListener(this);
		
		transferLayout=(LinearLayout)contentView.findViewById(R.id.account_top_transfer_area);
		transferLayout.setOnClickListener(this);
		
		appverLayout=(LinearLayout)contentView.findViewById(R.id.account_top_appver_area);
		appverLayout.setOnClickListener(this);
		
		termsLayout=(LinearLayout)contentView.findViewById(R.id.account_top_terms_area);
		termsLayout.setOnClickListener(this);
		
		policyLayout=(LinearLayout)contentView.findViewById(R.id.account_top_policy_area);
		policyLayout.setOnClickListener(this);
	}
	
	/**
	 * Needs `values` to hold at least five entries, each 0..5, because each entry indexes
	 * `barGraphImageIds`.
	 */
	private void initBarGraph(int[] values) {
		for (int i = 0; i < barGraphIds.length; i ++) {
			((ImageView) contentView.findViewById(barGraphIds[i])).setImageResource(barGraphImageIds[values[i]]);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Resets the member button background on every resume. The null check skips it when the
		// button has not been assigned.
		if (memberButton != null) {
			memberButton.setBackgroundDrawable(MATBitmapFactory.getDrawable(activity,R.drawable.account_top_video_share, null));
		}
	}
	
	/**
	 * Routes clicks by view id. The username and description cases only fire after inflateViewData
	 * attaches their listeners. Profile and member use replace with a tag; most other targets go
	 * through jumpFragment, which adds the new fragment on top of this one.
	 */
	@Override
	public void onClick(View v) {
		Fragment fragment;
		AccontEditFragment editFragment;
		switch(v.getId())
		{
			case R.id.account_top_icon_img:
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("artist_id", String.valueOf(MATConfig.ARTIST_ID));
				param.put("user_id", MATConfig.USER_ID);
				// Avatar upload params are artist and user IDs. The tool is also registered with
				// MainActivity, and onDestroy clears that registration.
				photoTool.setParam(param);
				photoTool.createDialog("写真を投稿する");
				
				((MainActivity)activity).setPhotoTool(photoTool);
				break;
			case R.id.account_top_username_text_view:
				// The edit screen gets mode 0 and the current name; its callback writes the edited
				// name back into this label.
				editFragment = new AccontEditFragment(0,userNameView.getText().toString());
				editFragment.setRefreshCall(new RefreshCallback() {
					@Override
					public void refreshUI(String userName) {
						userNameView.setText(userName);
					}
				});
				jumpFragment(editFragment);
				break;
			case R.id.account_top_profile_text_view:
			case R.id.account_top_memeber_button:
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				fragment = new AccountMemberFragment();
				FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
				trans.replace(R.id.main_content_area, fragment , "account_member_fragment");
				trans.addToBackStack(null);
				trans.commit();
				break;
			case R.id.account_top_description_text_view:
				// Same edit flow as the username, with mode 1 and the description text.
				editFragment = new AccontEditFragment(1, descriptionView.getText().toString());
				editFragment.setRefreshCall(new RefreshCallback() {
					@Override
					public void refreshUI(String description) {
						descriptionView.setText(description);
					}
				});
				jumpFragment(editFragment);
				break;
			// Polygon and bar graph toggle: tapping either one hides it and shows the other.
			case R.id.polygon:
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				barGraphLayout.setVisibility(View.VISIBLE);
				mPolygonInPentagon.setVisibility(View.GONE);
				break;
			case R.id.bar_graph_layout:
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				barGraphLayout.setVisibility(View.GONE);
				mPolygonInPentagon.setVisibility(View.VISIBLE);
				
				break;
			case R.id.left_arrow:
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				// Bounds checks keep the index within 0..size-1. setCurrentItem then fires
				// onPageSelected, which sets `currentIndex` again and updates the arrows and
				// trash.
				if (currentIndex > 0) {
					currentIndex --;
					pager.setCurrentItem(currentIndex, true);
				}
				
				break;
			case R.id.right_arrow:
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				if (currentIndex < this.images.size() - 1) {
					currentIndex ++;
					pager.setCurrentItem(currentIndex, true);
				}
				
				break;
			case R.id.account_trash:
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				// Deletes the photo on the current page. The list only changes after the server
				// confirms, in RemoveImageListener.
				askRemoveApi(this.images.get(currentIndex).getPhoto_id());
				
				break;
			case R.id.account_top_purchase_area:
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				// Ignores the tap until the account data has loaded and set `coin`.
				if (coin > -1) {
					fragment = new AccountPurchaseFragment();
					FragmentTransaction trans1 = getActivity().getSupportFragmentManager().beginTransaction();
					trans1.replace(R.id.main_content_area, fragment , "AccountPurchaseFragment");
					trans1.addToBackStack(null);
					trans1.commit();
				}
				
				break;
				
			case R.id.account_top_setting_area:
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				fragment = new AccountSettingFragment();
				jumpFragment(fragment);
				
				break;
			case R.id.account_top_transfer_area:
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				fragment = new TransferSettingFragment();
				jumpFragment(fragment);
				
				break;
			case R.id.account_top_terms_area:
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				// The language query parameter is jp when DeviceUtil.isJa reports Japanese, and en
				// otherwise. The policy link below uses the same rule.
				if (DeviceUtil.isJa(activity)) {
					fragment = new MATWebviewFragment(R.string.account_top_terms_of_use, MATConfig.URL + "instruction/terms?language=jp");
				} else {
					fragment = new MATWebviewFragment(R.string.account_top_terms_of_use, MATConfig.URL + "instruction/terms?language=en");
				}
				jumpFragment(fragment);
				
				break;
			case R.id.account_top_policy_area:
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				if (DeviceUtil.isJa(activity)) {
					fragment = new MATWebviewFragment(R.string.account_top_privacy_policy, MATConfig.URL + "instruction/privacy?language=jp");
				} else {
					fragment = new MATWebviewFragment(R.string.account_top_privacy_policy, MATConfig.URL + "instruction/privacy?language=en");
				}
				jumpFragment(fragment);
				
				break;
			case R.id.account_top_appver_area:
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				fragment=new AccountAppVersionFragment();
				jumpFragment(fragment);
				
				break;
			default:break;
							
		}
	}
	
	/**
	 * Sends the photo ID to account/remove_photo; the reply goes to RemoveImageListener.
	 */
	private void askRemoveApi(String photoId) {
		HashMap<String,String> param=new HashMap<String,String>();
		param.put("photo_id", photoId);
		activity.getData(new RemoveImageListener(), "account/remove_photo", param, true);
	}
	
	private class RemoveImageListener implements ResponseListener {
		@Override
		public void onResponse(String result) {
			MATLog.d(Valnovel_Test_P2.TAG, result);
			Response res = GsonUtils.string2Obj(result, Response.class);
			// Only the status string "0200" removes the page locally. Any other reply, or one that
			// does not parse, leaves `images` as it was.
			if (res != null && "0200".equals(res.getStatus())) {
				removePager();
			}
		}
	}
	
	/**
	 * Removes the entry at `currentIndex` and keeps that index, so the next entry moves into view.
	 * Example: [A, B, C, D, E] at index 2 becomes [A, B, D, E]; the size is now 4 and E has a URL,
	 * so a slot is added at index 4. [A, B, slot] at index 0 becomes [B, slot] with no new slot,
	 * because the check only matches when four entries remain.
	 */
	private void removePager() {
		if (!images.isEmpty()) {
			images.remove(currentIndex);
			// Only add the empty upload slot when the list does not already end with one
			if (5 == (images.size() + 1) && !"".equals(images.get(images.size() - 1).getPhoto_url())) {
				UserPhotoDetail photo = new UserPhotoDetail();
				photo.setPhoto_url("");
				images.add(4, photo);
			}
			
			// A single remaining entry can only be the upload slot, so the trash and both arrows
			// are hidden. Landing on the last index means the slot page, so trash is hidden there.
			if (images.size() == 1) {
				trashIv.setVisibility(View.GONE);
				selectLeftIv.setVisibility(View.GONE);
				selectRightIv.setVisibility(View.GONE);
			} else if (currentIndex == images.size() - 1) {
				trashIv.setVisibility(View.GONE);
				selectLeftIv.setVisibility(View.VISIBLE);
				selectRightIv.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void jumpFragment(Fragment fragment) {
		jumpFragment(fragment, null);
	}

	/**
	 * Uses add, not replace, so this fragment and its view stay under the new one. The back stack
	 * entry lets Back pop the new fragment and return here.
	 */
	private void jumpFragment(Fragment fragment,String tag) {
		FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
		
		if(tag==null){
			trans.add(R.id.main_content_area, fragment);
		}else{
			trans.add(R.id.main_content_area, fragment, tag);
		}
		
		trans.addToBackStack(null);
		trans.commit();
	}
	
	private void parseResult(String value) {
		accountTopRes = GsonUtils.string2Obj(value, AccountTopResponse.class);
		// Also copies the user's email into the global MATConfig for other screens.
		MATConfig.USER_EMAIL = accountTopRes.getUser_email();
		// The server list replaces any old entries. Example: three photos give four entries, with
		// the slot at index 3; five photos give five entries and no slot.
		images.clear();
		images.addAll(accountTopRes.getPhoto_list());
		// 初期表示で空のBitmapを表示するためのもの
		if (images.size() < 5) {
			UserPhotoDetail photo = new UserPhotoDetail();
			photo.setPhoto_url("");
			images.add(photo);
		}
		adapter.notifyDataSetChanged();
		// 初期表示で矢印のリソースを表示するためのもの
		if (images.size() > 1) {
			selectLeftIv.setVisibility(View.GONE);
			selectRightIv.setVisibility(View.VISIBLE);
			trashIv.setVisibility(View.VISIBLE);
		}
		// Level indices match `barGraphIds` and the pentagon's order: purchase, like, shake, talk,
		// share.
		levels[0] = accountTopRes.getLevel().getUser_purchase_level();
		levels[1] = accountTopRes.getLevel().getUser_like_level();
		levels[2] = accountTopRes.getLevel().getUser_shake_level();
		levels[3] = accountTopRes.getLevel().getUser_talk_level();
		levels[4] = accountTopRes.getLevel().getUser_share_level();
		
		// Only the purchase total gets the "day" suffix; the rest are plain grouped numbers.
		totals[0] = formater.format(accountTopRes.getTotal().getUser_purchase_days()) + "day";
		totals[1] = String.valueOf(formater.format(accountTopRes.getTotal().getUser_like_total()));
		totals[2] = String.valueOf(formater.format(accountTopRes.getTotal().getUser_shake_total()));
		totals[3] = String.valueOf(formater.format(accountTopRes.getTotal().getUser_talk_total()));
		totals[4] = String.valueOf(formater.format(accountTopRes.getTotal().getUser_share_total()));
		mPolygonInPentagon.setInnerTopValues(levels);
		mPolygonInPentagon.setCounts(totals);
		initBarGraph(levels);
		totalLevelTv.setText("Level " + String.valueOf(accountTopRes.getLevel().getLevel_total()));
	}
	
	/**
	 * Fills the header from `accountTopRes`. The icon loads through the shared imageLoader with
	 * ic_launcher as the placeholder. Storing `coin` enables the purchase area, and the premium
	 * URL loads into the WebView.
	 */
	private void inflateViewData(){
		if(accountTopRes != null){
			imageLoader.displayImage(accountTopRes.getIcon(), iconView,
					ImageLoadUtil.getDisplayImageOptions(R.drawable.ic_launcher, true, true, new SimpleBitmapDisplayer()));
			userNameView.setText(accountTopRes.getUser_name());
			shakeCountView.setText(String.valueOf(accountTopRes.getTotal().getUser_shake_total()));
			coin = accountTopRes.getTotal().getUser_coin_total();
			coinsTv.setText(String.valueOf(coin));
			
			descriptionView.setText(accountTopRes.getDescription());
			webView.loadUrl(accountTopRes.getPremium_url());
			
			// The name and description only become clickable once data exists, so the edit screens
			// open with the loaded text.
			userNameView.setOnClickListener(this);
			descriptionView.setOnClickListener(this);
		}
	}
	
	//A page adapter.
	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * The pager adapter is backed by `images`. Each page object is its own inflated view, so
		 * isViewFromObject compares them directly. POSITION_NONE makes ViewPager destroy and
		 * rebuild every page on notifyDataSetChanged, because inserts and removals shift
		 * positions. saveState returns null, so page state is not kept.
		 */
		private LayoutInflater inflater = activity.getLayoutInflater();
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public int getItemPosition(Object object) {  
			return POSITION_NONE;  
		}
		
		@Override
		public void finishUpdate(View container) { }
		
		@Override  
		public int getCount() {  
			return images.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// An empty-URL entry becomes the upload page. Tapping it sends the artist ID, user ID
			// and user token to the gallery tool and registers that tool with MainActivity. Other
			// entries load with rounded corners of radius 20, and a spinner shows during the load.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			
			// 写真のurlが空であれば写真アップロード用のリソースを表示させる
			if (images.get(position).getPhoto_url().isEmpty()) {
				imageView.setScaleType(ScaleType.CENTER);
				imageLayout.setBackgroundColor(Color.WHITE);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("artist_id", String.valueOf(MATConfig.ARTIST_ID));
						param.put("user_id", MATConfig.USER_ID);
						param.put("user_token", MATConfig.USER_TOKEN);
						uploadImagesTool.setParam(param);
						uploadImagesTool.createDialog(null);
						((MainActivity)activity).setPhotoTool(uploadImagesTool);
					}
				});
				
			} else {
				imageLoader.displayImage(images.get(position).getPhoto_url(), imageView,
						ImageLoadUtil.getDisplayImageOptions(R.drawable.no_image_small, false, true, new RoundedBitmapDisplayer(20)), new SimpleImageLoadingListener() {
							@Override  
							public void onLoadingStarted(String imageUri, View view) {
								spinner.setVisibility(View.VISIBLE);  
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// Each failure type gets its own toast text, and the spinner is
								// hidden on failure as well as on success.
								String message = null;
								switch (failReason.getType()) {
									case IO_ERROR:
										message = "Input/Output error";
										break;
									case DECODING_ERROR:
										message = "Image can't be decoded";
										break;
									case NETWORK_DENIED:
										message = "Downloads are denied";
										break;
									case OUT_OF_MEMORY:
										message = "Out Of Memory error";
										break;
									case UNKNOWN:
										message = "Unknown error";
										break;
								}
								Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
								spinner.setVisibility(View.GONE);
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
							}
				});
			}
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) { }
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View container) { }
	}
}
