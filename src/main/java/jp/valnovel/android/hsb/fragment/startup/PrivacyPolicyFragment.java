/*
 * The privacy policy page of MATConfig.URL, opened as a web page screen.
 */
package jp.valnovel.android.hsb.fragment.startup;

import java.util.Locale;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.fragment.account.MATWebviewFragment;
import jp.valnovel.android.ia.R;

/**
 * The privacy page of the server, opened from the registration screen.
 */
public class PrivacyPolicyFragment extends MATWebviewFragment {

	public PrivacyPolicyFragment() {
		// Language is chosen the same way as for the contact page: a language ending in "ja" gives
		// "jp", and any other gives "en".
		super(R.string.account_top_privacy_policy, MATConfig.URL + "instruction/privacy?language="
				+ (Locale.getDefault().getLanguage().endsWith("ja") ? "jp" : "en"));
	}
}
