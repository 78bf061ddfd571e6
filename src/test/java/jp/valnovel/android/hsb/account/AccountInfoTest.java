/*
 * Checks the info rows of the account screen: the version row shows the version name, and the
 * terms and privacy rows open the web page fragment with a language code taken from the device
 * locale.
 */
package jp.valnovel.android.hsb.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.fragment.account.MATWebviewFragment;
import jp.valnovel.android.ia.R;

public class AccountInfoTest extends AccountTestBase {

	/** The page the screen on top shows. */
	private String openPage(int area) {
		tap(area);
		String url = null;
		// If several MATWebviewFragments are present, the last one in the list wins; its first
		// child is cast to WebView.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MATWebviewFragment) {
				url = shadowOf((WebView) ((ViewGroup) f.getView()).getChildAt(0)).getLastLoadedUrl();
			}
		}
		// Goes back, so the next row can be tapped from the account screen.
		main.back();
		return url;
	}

	@Test
	public void versionTermsAndPrivacy() {
		openAccount("Infofan");
		tap(R.id.account_top_appver_area);
		assertEquals(str(R.string.version_name), text(R.id.appversion));
		main.back();
		// The default test locale is English, so the query carries en.
		assertEquals(MATConfig.URL + "instruction/terms?language=en", openPage(R.id.account_top_terms_area));
		assertEquals(MATConfig.URL + "instruction/privacy?language=en", openPage(R.id.account_top_policy_area));
	}

	/**
	 * The ja qualifier sets the device language, and the pages expect the code jp, not ja.
	 */
	@Test
	@Config(qualifiers = "ja")
	public void aJapaneseDeviceGetsTheJapanesePages() {
		openAccount("Jafan");
		assertEquals(MATConfig.URL + "instruction/terms?language=jp", openPage(R.id.account_top_terms_area));
		assertEquals(MATConfig.URL + "instruction/privacy?language=jp", openPage(R.id.account_top_policy_area));
	}
}
