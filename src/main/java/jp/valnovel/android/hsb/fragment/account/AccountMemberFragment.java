/*
 * Shows the membership screen, with a join image and a restore-purchase button that both work
 * through one ValnovelPurchase. resetUI reads MATConfig.payStatus and shows the screen as member
 * or non-member. It runs on resume and whenever the purchase flow posts message 0 to myHandler.
 * Activity results are passed on to the purchase object, and onDestroy releases it.
 */
package jp.valnovel.android.hsb.fragment.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.purchase.ValnovelPurchase;
import jp.valnovel.android.hsb.util.DeviceUtil;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATBitmapFactory;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.util.UnitConvertUtils;
import jp.valnovel.android.ia.R;

/**
 * <br>
 * member 
 */
public class AccountMemberFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	public static final String ACCOUNT_MEMBER_FRAGMENT = "account_member_fragment";

	private ImageView joinMember;
	private Button restore;
	/**
	 * Created on the first tap of either button and shared by both buttons afterwards.
	 */
	private ValnovelPurchase purchase;

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 0 from ValnovelPurchase refreshes the member state shown on screen.
			if (msg.what == 0) {
				resetUI();
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_res_id = R.string.account_memeber_title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = inflater.inflate(
				R.layout.account_member_fragment_layout, container, false);
		TouchDismissUtil.dismissTouchEvent(contentView);

		joinMember = (ImageView) contentView
				.findViewById(R.id.iv_account_member_join);

		restore = (Button) contentView.findViewById(R.id.btn_check_purchase);

		View tipsView = contentView.findViewById(R.id.member_tips);
		ViewGroup.LayoutParams params = tipsView.getLayoutParams();

		// The tips image uses a different drawable and height for the Japanese locale: 457 against
		// 564, with the same width of 320, passed through dip2px.
		if (DeviceUtil.isJa(activity)) {
			params.height = UnitConvertUtils.dip2px(activity, 457);
			params.width = UnitConvertUtils.dip2px(activity, 320);
			tipsView.setLayoutParams(params);
			tipsView.setBackgroundResource(R.drawable.account_member_tips_jp);
		} else {
			params.height = UnitConvertUtils.dip2px(activity, 564);
			params.width = UnitConvertUtils.dip2px(activity, 320);
			tipsView.setLayoutParams(params);
			tipsView.setBackgroundResource(R.drawable.account_member_tips);
		}

		return contentView;
	}

	private void resetUI() {
		// When payStatus is 1, the member image is shown and both controls are cleared and
		// disabled, so a member cannot start another purchase or restore.
		if (MATConfig.payStatus == 1) {
			joinMember.setImageDrawable(MATBitmapFactory.getDrawable(activity,
					R.drawable.member, null));
			joinMember.setOnClickListener(null);
			joinMember.setEnabled(false);
			
			restore.setOnClickListener(null);
			restore.setEnabled(false);
		} else {
			// Otherwise both controls get this fragment as their listener, and the join image
			// shows the non-member drawable.
			restore.setOnClickListener(this);
			joinMember.setOnClickListener(this);
			joinMember.setImageDrawable(MATBitmapFactory.getDrawable(activity,
					R.drawable.account_top_video_share, null));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Running resetUI on every resume makes a payStatus change made elsewhere show up when the
		// screen returns.
		resetUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_account_member_join:
			HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_M_MEMBER);
			// The first tap only constructs the purchase object, passing 0 for join or 1 for
			// restore; later taps call purchaseItem or queryInventory on it. For example, tapping
			// join and then restore calls queryInventory on the object created with 0.
			if (purchase == null) {
				purchase = new ValnovelPurchase(getActivity(), myHandler, 0);
			} else {
				purchase.purchaseItem();
			}
			break;
		case R.id.btn_check_purchase:
			HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
			if (purchase == null) {
				purchase = new ValnovelPurchase(getActivity(), myHandler, 1);
			} else {
				purchase.queryInventory();
			}
			break;
		}
	}

	/**
	 * Returns whether the purchase object handled the result; it is false when no purchase has
	 * been created yet.
	 */
	public boolean onResult(int requestCode, int resultCode, Intent data) {
		boolean flag = false;
		if (purchase != null) {
			flag = purchase.onActivityResult(requestCode, resultCode, data);
		}
		return flag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase object sees the result before the base class handles it.
		if (purchase != null) {
			purchase.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// The purchase object is released before the base class is destroyed; nothing happens if
		// neither button was ever tapped.
		if (purchase != null) {
			purchase.onDestory();
		}
		super.onDestroy();
	}

}
