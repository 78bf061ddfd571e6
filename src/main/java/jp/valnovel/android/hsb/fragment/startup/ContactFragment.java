/*
 * The contact page of MATConfig.URL, opened as a web page screen.
 */
package jp.valnovel.android.hsb.fragment.startup;

import java.util.Locale;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.fragment.account.MATWebviewFragment;
import jp.valnovel.android.ia.R;

/**
 * The contact page of the server, opened from the registration screen.
 */
public class ContactFragment extends MATWebviewFragment {

	public ContactFragment() {
		// A device language ending in "ja" asks for "jp"; any other, e.g. "fr", asks for "en". It
		// is read when the fragment is constructed.
		super(R.string.contact_title, MATConfig.URL + "instruction/contact?language="
				+ (Locale.getDefault().getLanguage().endsWith("ja") ? "jp" : "en"));
	}
}
