/*
 * Hosts the app's main screen as a stack of fragments in one content area and routes the back key
 * through that stack. replace pushes each new fragment onto the back stack. back lets the top
 * fragment run its back callback and drop cached data, pops it, and then sets the title bar from
 * the fragment now on top. On each resume it reads the push target that PushCacheActivity saved in
 * the data store, resets both keys to -1 and hands the target to PushJump. Activity results for
 * request codes 1000 and 1001 are routed to the member or purchase fragment.
 */
package jp.valnovel.android.hsb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import jp.valnovel.android.hsb.GCMRegisterUtil;
import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.fragment.MainFragment;
import jp.valnovel.android.hsb.fragment.account.AccountMemberFragment;
import jp.valnovel.android.hsb.fragment.account.AccountPurchaseFragment;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.ImageLoadUtil;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.util.SelectPictureTool;
import jp.valnovel.android.hsb.view.TitleBarView;
import jp.valnovel.android.ia.R;

public class MainActivity extends BaseActivity{
	/**
	 * Support fragment manager, set in onCreate. Every stack operation below goes through it, so
	 * none of them can run before onCreate.
	 */
	private FragmentManager fm;
	
	public static final int SHARE_TYPE_FACEBOOK = 1;
	public static final int SHARE_TYPE_TWITTER = 2;
	
	/**
	 * Set through setPhotoTool. While it is non-null, it receives activity results for request
	 * codes other than 1000 and 1001.
	 */
	private SelectPictureTool photoTool = null;
	
	private TitleBarView title_bar;
	
	/**
	 * Last value passed to setTitleVisibility. setTitleText only reveals a hidden bar while this
	 * is true.
	 */
	private boolean isShowTitle = true;
	
	private ImageView topImage;
	
	private GCMRegisterUtil mGCMRegisterUtil;
	
	public void setPhotoTool(SelectPictureTool photoTool) {
		this.photoTool = photoTool;
	}

	/**
	 * Uses a new empty intent when none is given, and finishes the calling activity so it is not
	 * left beneath the main screen.
	 */
	public static final void launch(BaseActivity activity,Intent intent){
		if(intent==null){
			intent = new Intent();
		}
		intent.setClass(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CheckReleased has already restarted the app.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_main_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		fm = getSupportFragmentManager();
		topImage = (ImageView)findViewById(R.id.top_image);
		title_bar = (TitleBarView) findViewById(R.id.title_bar);
		// Stays hidden until a fragment passes a positive title id to setTitleText.
		title_bar.setVisibility(View.GONE);
		
		 // The first fragment goes through replace like any other, so it is tagged MainTag and
		 // also sits on the back stack.
		 replace(new MainFragment());
		 
		 DataStoreUtil.getInstance(getApplicationContext()).setDataBooleanDb("has_login", true);
		 mGCMRegisterUtil = new GCMRegisterUtil(this);
			// Check device for Play Services APK. If check succeeds, proceed with
			//  GCM registration.
			if (mGCMRegisterUtil.checkPlayServices()) {
				String regid = mGCMRegisterUtil.getRegistrationId();
				// An empty id means no registration is stored yet, so one is requested in the
				// background; an existing id is only logged.
				if (regid.isEmpty()) {
					mGCMRegisterUtil.registerInBackground();
				} else {
					MATLog.i(Valnovel_Test_P2.TAG, regid);
				}
			} else {
				MATLog.i(Valnovel_Test_P2.TAG, "No valid Google Play Services APK found.");
			}
	}

	/**
	 * Picks the back-key image from the position of the last non-null fragment: index 2 or higher
	 * selects one image, and 0 or 1 selects the other.
	 */
	private void modifyBackResource() {
		if (this.getLastFragmentIndex() >= 2) {
			title_bar.modifyBackKeyResource(true);
		} else {
			title_bar.modifyBackKeyResource(false);
		}
	}
	
	/**
	 * A positive resource id sets the title and shows the bar, unless setTitleVisibility(false)
	 * was called. Zero or a negative id hides the bar. The back-key image is only refreshed when
	 * the bar ends up visible.
	 */
	public void setTitleText(int id){
		if (id > 0) {
			if (title_bar.getVisibility() == View.GONE && isShowTitle) {
				title_bar.setVisibility(View.VISIBLE);
			}
			title_bar.setTitle(id);
		} else {
			if (title_bar.getVisibility() == View.VISIBLE) {
				title_bar.setVisibility(View.GONE);
			}
		}
		if (title_bar.getVisibility() == View.VISIBLE) {
			modifyBackResource();
		}
	}
	
	/**
	 * Unlike setTitleText, this shows or hides the bar whether or not a title was set, and
	 * remembers the choice.
	 */
	public void setTitleVisibility(boolean isShow) {
		this.isShowTitle = isShow;
		if (isShowTitle) {
			title_bar.setVisibility(View.VISIBLE);
		} else {
			title_bar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on every resume, so a push stored while the app was in the background is picked up
	 * here.
	 */
	protected void onPostResume() {
		super.onPostResume();
		checkPushJump();
	}

	@SuppressWarnings("unchecked")
	private BaseFragment getLastFragment(List<Fragment> fragment_list){
		BaseFragment fragment =null;
		if(fragment_list!=null&&!fragment_list.isEmpty()){
			for(int i=fragment_list.size()-1;i>=0;i--){
				if(fragment_list.get(i)!=null){
					fragment =(BaseFragment)fragment_list.get(i);
					break;
				}
				
			}
		}
		return fragment;
	}
	
	/**
	 * Same scan as getLastFragment, but returns the position. For example, [A, B, null] gives 1. A
	 * result of 0 covers both a single fragment and no fragments at all.
	 */
	private int getLastFragmentIndex(){
		List<Fragment> fragment_list = fm.getFragments();
		int lastIndex = 0;
		if (fragment_list != null && !fragment_list.isEmpty()) {
			for (int i = fragment_list.size() - 1; i >= 0; i--) {
				if (fragment_list.get(i) != null) {
					lastIndex = i;
					break;
				}

			}
		}
		return lastIndex;
	}
	

	@SuppressWarnings({ "unused", "unchecked" })
	public void back() {

		List<Fragment> fragment_list = fm.getFragments();
		BaseFragment lastFragment = getLastFragment(fragment_list);
		if(lastFragment!=null){
			MATLog.d("tag","name of fragment that remove data : " + lastFragment.getClass().getName());
			if(lastFragment!=null){
				if(lastFragment.getCallBackForBackKey()!=null){
					lastFragment.getCallBackForBackKey().callBack();
				}
				lastFragment.clearCacheData();
			}
			// popBackStackImmediate applies the pop at once instead of scheduling it, so the title
			// lookup below runs after it.
			fm.popBackStackImmediate();
			BaseFragment shownFragment = getLastFragment(fragment_list);
			if (shownFragment != null) {
				this.setTitleText(shownFragment.getTitle());
			}
			HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_CLICK_BACK_BUTTION);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void onStop(){
		super.onStop();
		List<Fragment> fragment_list = fm.getFragments();
		for(Fragment fragment:fragment_list){
			if(fragment!=null){
				((BaseFragment)fragment).clearCacheData();
			}
			
		}
		
	}
	@SuppressWarnings("unchecked")
	public void replace(Fragment target_fragment){
		
		List<Fragment> fragment_list = fm.getFragments();
		FragmentTransaction trans = fm.beginTransaction();
		int lastIndex = getLastFragmentIndex();
		if(fragment_list!=null&&!fragment_list.isEmpty()){
			Fragment f = fragment_list.get(lastIndex);
			MATLog.d("" , "tag : "+(f != null ? f.getTag() : null));
			if(f!=null&&f.getTag().equals("MainTag")){
				
			}else{
				trans.setCustomAnimations(R.anim.right_in, R.anim.right_out);
			}
		}
		trans.replace(R.id.main_content_area, target_fragment,target_fragment instanceof MainFragment?"MainTag":"");
		trans.addToBackStack(null);
		trans.commit();
	}
	
	@SuppressWarnings("deprecation")
	public void clearAllWithOutMainFragment(){
		int backStackCount = this.getSupportFragmentManager().getBackStackEntryCount();
		for(int i = 0;i<backStackCount;i++){
			int backStackId = getSupportFragmentManager().getBackStackEntryAt(i).getId(); 
			fm.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE); 
		}
		MainFragment target_fragment = new MainFragment();
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(R.id.main_content_area, target_fragment,target_fragment instanceof MainFragment?"MainTag":"");
		trans.addToBackStack(null);
		trans.commit();
	}

	/**
	 * A value of -1 in either key means nothing is pending. Both keys are reset to -1 before the
	 * jump, so a later resume does not open the same target again.
	 */
	private void checkPushJump() {
		DataStoreUtil db = DataStoreUtil.getInstance(this);
		int type = db.getIntFromDb(PushCacheActivity.MESSAGE_TYPE, -1);
		int id = db.getIntFromDb(PushCacheActivity.PUSH_ID, -1);
		if (type != -1 && id != -1) {
			db.writeIntToDb(PushCacheActivity.MESSAGE_TYPE, -1);
			db.writeIntToDb(PushCacheActivity.PUSH_ID, -1);
			new PushJump(this, type, id);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with a fragment above index 0 pops one fragment and consumes the key. At index 0, a
		// paused player has its playlist cleared and is stopped, the activity finishes, and the
		// key is still passed on to the superclass.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if(getLastFragmentIndex()>0){
				back();
				return true;
			}else{
				if(Valnovel_Test_P2.getInstance().getPlayerEngineInterface().isPause()){
					Valnovel_Test_P2.getInstance().getPlayerEngineInterface().openPlaylist(null);
					Valnovel_Test_P2.getInstance().getPlayerEngineInterface().stop();
				}
				finish();
			}
			break;
		default:
			
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void shareData(int type,String content){
	}
	
	public void showOrHideShareArea(){
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MATLog.d(Valnovel_Test_P2.TAG, "MainActvity +++onActivityResult " +requestCode+resultCode);
		// Request code 1000 goes to the member fragment, found by tag or, failing that, by type.
		// When its onResult returns false, the result is also given to the superclass.
		if(requestCode == 1000) {
			Fragment f = getSupportFragmentManager().findFragmentByTag("account_member_fragment");
			if (f == null) {
				f = getJoinMemberFragment();
			}
			if(f != null) {
				MATLog.d(Valnovel_Test_P2.TAG, "onActivityResult AccountMemberFragment!= null");
				if(!((AccountMemberFragment)f).onResult(requestCode,resultCode,data)) {
					super.onActivityResult(requestCode,resultCode,data);
				}else {
					MATLog.d(Valnovel_Test_P2.TAG, "onActivityResult handled by IABUtil.");
				}
			}else {
				MATLog.d(Valnovel_Test_P2.TAG, "nActivityResult AccountMemberFragment == null");
			}
		}else if(requestCode == 1001) {
			Fragment f = getSupportFragmentManager().findFragmentByTag("AccountPurchaseFragment");
			if (f == null) {
				f = getPurchaseFragment();
			}
			if (f != null) {
				MATLog.d(Valnovel_Test_P2.TAG, "onActivityResult AccountPurchaseFragment!= null");
				if (!((AccountPurchaseFragment) f).onResult(requestCode,
						resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				} else {
					MATLog.d(Valnovel_Test_P2.TAG, "onActivityResult handled by IABUtil.");
				}
			} else {
				MATLog.d(Valnovel_Test_P2.TAG, "nActivityResult AccountPurchaseFragment == null");
			}
		} else if(photoTool != null){
			photoTool.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
		// Reached on every path, so the superclass receives every result.
		super.onActivityResult(requestCode,resultCode,data);
	}
	
	/**
	 * Returns the first AccountMemberFragment in the manager's list, or null if there is none.
	 */
	private AccountMemberFragment getJoinMemberFragment() {
		List<Fragment> fragments = fm.getFragments();
		for(Fragment f : fragments) {
			if(f instanceof AccountMemberFragment) {
				return (AccountMemberFragment)f;
			}
		}
		return null;
	}
	/**
	 * Returns the first AccountPurchaseFragment in the manager's list, or null if there is none.
	 */
	private AccountPurchaseFragment getPurchaseFragment() {
		List<Fragment> fragments = fm.getFragments();
		for(Fragment f : fragments) {
			if(f instanceof AccountPurchaseFragment) {
				return (AccountPurchaseFragment)f;
			}
		}
		return null;
	}
	
	
	/**
	 * Makes the top image visible and loads the image at MATConfig.TOP_IMAGE_URL into it with the
	 * shared display options.
	 */
	public void setTopImage(ImageLoader imageLoader) {
		topImage.setVisibility(View.VISIBLE);
		imageLoader.displayImage(MATConfig.TOP_IMAGE_URL, topImage,ImageLoadUtil.mDisplayOptions);
	}
}
