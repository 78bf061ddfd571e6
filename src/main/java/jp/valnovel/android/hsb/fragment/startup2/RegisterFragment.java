/*
 * Runs the startup screen where a new user picks a name and registers with the server, or moves on
 * to the data-transfer, forgotten-ID, contact, terms or privacy screens. While building the view,
 * if a user id, token and transfer id are all stored locally, it copies them into MATConfig and
 * opens MainActivity straight away. Registration checks the trimmed name's byte length and
 * characters, then posts it with device details to "user/regist". RegisterResponse stores the
 * returned credentials and opens MainActivity on success. Every handler uses mActivity, which is
 * set in onCreate, so the host must be a StartActivity.
 */
package jp.valnovel.android.hsb.fragment.startup2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.valnovel.android.hsb.GCMRegisterUtil;
import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.StartActivity;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.fragment.startup.PrivacyPolicyFragment;
import jp.valnovel.android.hsb.fragment.startup.TermsOfUseFragment;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.UserRegistResponse;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.ia.R;

public class RegisterFragment extends BaseFragment {

	StartActivity mActivity = null;
	EditText registerEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the host is not a StartActivity; the view setup,
		// click handlers and spans all rely on this field.
		mActivity = (StartActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without a parent and is not attached; the container argument is
		// ignored.
		View mContextView = LayoutInflater.from(mActivity).inflate( R.layout.register_layout, null , false);
		TouchDismissUtil.dismissTouchEvent(mContextView);
		
		init(mContextView);
		
		return mContextView;
	}
	
	private void init(View mContextView){
		// The continue, move-data, contact and forgot views all share one listener, which
		// dispatches by view id.
		mContextView.findViewById(R.id.register_continue).setOnClickListener(clickListener);
		registerEt = (EditText) mContextView.findViewById(R.id.register_create_user);
        mContextView.findViewById(R.id.register_movedata).setOnClickListener(clickListener);
        
        initWordIntroduceStyle(mContextView);
        
        DTextView contact = (DTextView) mContextView.findViewById(R.id.register_contact);
        contact.setOnClickListener(clickListener);
        MATHelper.setUnderLineText(contact);
        
        DTextView forgotId = (DTextView) mContextView.findViewById(R.id.register_forgot);
        forgotId.setOnClickListener(clickListener);
        MATHelper.setUnderLineText(forgotId);
        
        // Each value defaults to null, so a missing key counts as "not registered".
        String userId = DataStoreUtil.getInstance(mActivity).getDataFromDb("tag_userid", null);
        String userToken = DataStoreUtil.getInstance(mActivity).getDataFromDb("tag_usertoken", null);
        String transferId = DataStoreUtil.getInstance(mActivity).getDataFromDb("tag_transfer_id", null);
        // All three values must be present to skip registration; if any is missing, the screen
        // stays up for a new name.
        if(userId != null && userToken != null && transferId != null) {
        	MATConfig.USER_ID = userId;
        	MATConfig.USER_TOKEN = userToken;
        	MATConfig.TRANSFER_ID = transferId;
        	Intent intent = new Intent();
            // MainActivity is launched during view creation, before onCreateView returns the view.
            MainActivity.launch(mActivity, intent);
        }
	}

	private void initWordIntroduceStyle(View mContextView) {
		DTextView tvSendMailIntroduce = DTextView.class.cast(mContextView.findViewById(R.id.register_private_policy));
		SpannableString ss = new SpannableString(tvSendMailIntroduce.getText());
		if(isJa()){
			// Offsets are fixed character indexes into the layout text, with the end excluded;
			// here the terms link covers characters 14 to 17. If the string resource changes,
			// these numbers must change too, or the link lands on the wrong words, or setSpan
			// throws when an end passes the text length.
			ss.setSpan(new WordTermsOfUseClickableSpan(), 14 , 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new UnderlineSpan(), 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 14 , 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    
			// The Japanese privacy-policy link covers characters 22 to 31.
			ss.setSpan(new WordPrivacyPolicyClickableSpan(), 22 , 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new UnderlineSpan(), 22, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 22, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		}else{
			// Non-Japanese offsets: the terms link is 45 to 56 and the privacy link is 77 to 90.
			ss.setSpan(new WordTermsOfUseClickableSpan(), 45 , 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new UnderlineSpan(), 45, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 45, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    
			ss.setSpan(new WordPrivacyPolicyClickableSpan(), 77 , 91, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new UnderlineSpan(), 77, 91, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 77, 91, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tvSendMailIntroduce.setText(ss);
		// Without LinkMovementMethod, the ClickableSpans would draw but never receive taps.
		tvSendMailIntroduce.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * 利用規約リンクのクリック処理
	 */
	private class WordTermsOfUseClickableSpan extends ClickableSpan {
		@Override
		public void onClick(View widget) {
			mActivity.turnToNextFragment(new TermsOfUseFragment());
		}
	}
	/**
	 * プライバシーポリシーリンクのクリック処理
	 */
	private class WordPrivacyPolicyClickableSpan extends ClickableSpan {
		@Override
		public void onClick(View widget) {
			mActivity.turnToNextFragment(new PrivacyPolicyFragment());
		}
	}
	
	/**
	 * 获取应用程序语种，判断是否为日语
	 */
	private boolean isJa(){
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		MATLog.d(Valnovel_Test_P2.TAG, language);
		// True for the language code "ja"; every other locale gets the non-Japanese span offsets.
		return(language.endsWith("ja"));
	}

	/**
	 * ユーザー名が許可された文字の2〜16文字かどうか
	 */
	private boolean isNameOk(String username) {
		// Allows ASCII letters, digits and underscore, the CJK block U+2E80 to U+9FFF, Latin-1
		// letters U+00C0 to U+00FF, and Cyrillic letters including Ё and ё, from 2 to 16
		// characters. The pattern is compiled again on every call.
		Pattern p = Pattern.compile("^[A-Za-z0-9_\u2E80-\u9FFF\u00C0-\u00FF\u0410-\u042F\u0430-\u044F\u0451\u0401]{2,16}$");
		Matcher m = p.matcher(username);
		return m.matches();
	}

	private void register(String username) {
		// The same length-limit message is shown for an empty name, a wrong byte length and
		// disallowed characters.
		if (username == null || username.isEmpty()) {
			MATAlertDialog.showAlertDialog(mActivity, R.string.register_username_length_limit, R.string.error);
		} else {
			// Android's default charset is UTF-8, so multibyte characters count more than once.
			// For example, six kana are 18 bytes and fail here, even though the regex would accept
			// them.
			byte[] nameBytes = username.getBytes();

			// The effective limit is therefore 2 to 16 bytes; a single ASCII letter is 1 byte and
			// is rejected.
			if (nameBytes.length > 16 || nameBytes.length < 2) {
				MATAlertDialog.showAlertDialog(mActivity, R.string.register_username_length_limit, R.string.error);
			} else {
				if(isNameOk(username)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("user_name", username);
					String version = getosVersion();
					map.put("os_version", version);
					// The device type is always sent as "2".
					map.put("device_type", "2");
					GCMRegisterUtil gcmRegisterUtil = new GCMRegisterUtil(mActivity);
					map.put("device_token", gcmRegisterUtil.getRegistrationId());
					// The response listener gets the host activity as a BaseActivity; the map is
					// posted to the "user/regist" endpoint.
					mActivity.postData(new RegisterResponse((BaseActivity) getActivity()), "user/regist", map);
				}else{
					MATAlertDialog.showAlertDialog(mActivity, R.string.register_username_length_limit, R.string.error);
				}
			}
		}
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.register_continue:
				// Trimming means leading and trailing spaces are not counted in the length checks.
				String username = registerEt.getText().toString().trim();
				register(username);
				break;

			case R.id.register_movedata:
				toMoveData();
				break;
			case R.id.register_forgot:
				toForgotId();
				break;
			case R.id.register_contact:
				toContact();
				break;
			default:
				break;
			}
		}
	};
	
	private void toMoveData(){
		mActivity.turnToNextFragment(new jp.valnovel.android.hsb.fragment.startup2.MoveDataFragment());
	}
	
	private void toContact(){
		mActivity.turnToNextFragment(new jp.valnovel.android.hsb.fragment.startup.ContactFragment());
	}
	
	private void toForgotId(){
		mActivity.turnToNextFragment(new jp.valnovel.android.hsb.fragment.startup2.ForgotIdFragment());
	}
	
	/**
	 * OSバージョンを取得する
	 * @return OSバージョン
	 */
	private String getosVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	
	
	
	/*-----------------------------注册返回-------------------------------------*/
	class RegisterResponse implements ResponseListener {

		/**
		 * Used for storage and for launching MainActivity; the error dialogs use the fragment's
		 * mActivity instead.
		 */
		private BaseActivity base;

		public RegisterResponse(BaseActivity base) {
			this.base = base;
		}

		@Override
		public void onResponse(String result) {
			
			// If the result does not parse, res is null and nothing is shown to the user.
			UserRegistResponse res = GsonUtils.string2Obj(result,
					UserRegistResponse.class);
			if (res != null) {
				// "0200" means success: the response fields overwrite the global MATConfig values.
				if ("0200".equals(res.getStatus())) {
					MATConfig.USER_ID = res.getUser_id();
					MATConfig.USER_TOKEN = res.getUser_token();
					MATConfig.TOP_IMAGE_URL = res.getTop_img_url();
					MATConfig.TRANSFER_ID = res.getTransfer_id();
					// Credentials are saved only when both id and token are non-null; the transfer
					// id is saved alongside even if it is null. MainActivity opens on "0200"
					// either way.
					if(MATConfig.USER_ID !=null && MATConfig.USER_TOKEN!= null){
						DataStoreUtil ds = DataStoreUtil.getInstance(base);
						ds.setDataInDb("tag_userid", MATConfig.USER_ID);
						ds.setDataInDb("tag_usertoken", MATConfig.USER_TOKEN);
						ds.setDataInDb("tag_transfer_id", MATConfig.TRANSFER_ID);
					}
					// The heartbeat sound plays just before the main screen opens.
					HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_HEART_BEAT);
					Intent intent = new Intent();
		            MainActivity.launch(base, intent);
				} else if("0002".equals(res.getStatus())) {
		        	MATAlertDialog.showAlertDialog(mActivity, R.string.user_not_exit, R.string.error);
		        } else if ("0005".equals(res.getStatus())) {
		        	MATAlertDialog.showAlertDialog(mActivity, R.string.password_error, R.string.error);
		        } else if ("0013".equals(res.getStatus())) {
		        	MATAlertDialog.showAlertDialog(mActivity, R.string.ng_word_tip, R.string.error);
		        }
			}

		}

	}
}
