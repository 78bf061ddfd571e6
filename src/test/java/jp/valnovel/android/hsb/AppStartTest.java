/*
 * Checks the launch path end to end: a first start shows the registration field, registering
 * stores a user id that equals the one in memory, and a later start finishes at once and opens
 * MainActivity.
 */
package jp.valnovel.android.hsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.activity.StartActivity;
import jp.valnovel.android.hsb.util.DataStoreUtil;
import jp.valnovel.android.ia.R;

public class AppStartTest extends AppTest {

	@Test
	public void firstStartRegistersAndSecondStartGoesToTheMenu() {
		StartActivity first = start();
		assertNotNull(first.findViewById(R.id.register_create_user));
		assertFalse(first.isFinishing());

		MainActivity main = register("Newfan");
		// Read with a null default, so a user id that was never stored fails assertNotNull.
		String userId = DataStoreUtil.getInstance(main).getDataFromDb(MATConfig.TAG_USEID, null);
		assertNotNull(userId);
		assertEquals(userId, MATConfig.USER_ID);

		StartActivity second = start();
		// With a stored user, StartActivity finishes itself during setup instead of staying on the
		// form.
		assertTrue(second.isFinishing());
		follow(MainActivity.class);
	}
}
