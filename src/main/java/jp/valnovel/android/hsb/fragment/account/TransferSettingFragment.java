/*
 * Transfer settings screen. onCreateView shows MATConfig.TRANSFER_ID and makes the mail and
 * password areas clickable. onClick plays the tap sound and adds the matching settings fragment
 * over this one.
 */
package jp.valnovel.android.hsb.fragment.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.ia.R;

/**
 * Shows the transfer id and opens the mail address and password settings, with which the
 * account can be moved to another device.
 */
public class TransferSettingFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_res_id = R.string.transfer_setting_title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.transfer_setting_fragment_layout, container, false);
		TouchDismissUtil.dismissTouchEvent(contentView);
		((DTextView) contentView.findViewById(R.id.transfer_setting_id)).setText(MATConfig.TRANSFER_ID);
		contentView.findViewById(R.id.transfer_setting_mail_area).setOnClickListener(this);
		contentView.findViewById(R.id.transfer_setting_password_area).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		// The tap sound plays before the new screen opens, for both areas.
		HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
		Fragment fragment;
		// Only the mail and password areas get this listener, so any click that is not on the mail
		// area came from the password area.
		if (v.getId() == R.id.transfer_setting_mail_area) {
			fragment = new AccountMailSettingFragment();
		} else {
			fragment = new AccountPasswordSettingFragment();
		}
		// Added on top, as AccountTopFragment opens its sub-screens; back returns here.
		FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
		// This fragment is not removed, so it stays resumed under the new screen, and its onResume
		// does not run again when back pops that screen.
		trans.add(R.id.main_content_area, fragment);
		trans.addToBackStack(null);
		trans.commit();
	}
}
