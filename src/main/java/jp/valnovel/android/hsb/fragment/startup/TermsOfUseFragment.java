/*
 * The terms of use page of MATConfig.URL, opened as a web page screen.
 */
package jp.valnovel.android.hsb.fragment.startup;

import java.util.Locale;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.fragment.account.MATWebviewFragment;
import jp.valnovel.android.ia.R;

/**
 * The terms page of the server, opened from the registration screen.
 */
public class TermsOfUseFragment extends MATWebviewFragment {

	public TermsOfUseFragment() {
		// The language parameter is "jp" for a device language ending in "ja" and "en" for any
		// other.
		super(R.string.account_top_terms_of_use, MATConfig.URL + "instruction/terms?language="
				+ (Locale.getDefault().getLanguage().endsWith("ja") ? "jp" : "en"));
	}
}
