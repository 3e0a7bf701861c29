/*
 * Robolectric test of User's login and logout against the stub server TestSupport runs; each test
 * starts from reset state with VNPActivity launched, and tearDown ends it.
 */
package GarleNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Configs.Configs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import team.vc.piu.TestSupport;
import team.vc.piu.VNPActivity;

@RunWith(RobolectricTestRunner.class)
public class UserTest {


	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.start(Robolectric.buildActivity(VNPActivity.class));
	}

	@After
	public void tearDown() {
		TestSupport.finish();
	}

	@Test
	public void loginStoresDecryptedIdAndSyncsFavouritesLogoutClearsThem() throws Exception {
		User user = User.getInstance();
		VNPDatabaseCenter db = VNPDatabaseCenter.getInstance();
		assertFalse(user.isLogged());
		user.login();
		// Login fills favourites in the background; their arrival marks it done.
		TestSupport.await(() -> !db.getPreferiti().isEmpty());
		assertTrue(user.isLogged());
		assertEquals("42", user.getUserID());
		// The stored __USERID setting is encrypted with the key alone, while the ID User hands out
		// uses the key joined with the server's session.
		assertEquals("42", new Cypher(Configs.KEY + "").decrypt((String) db.getSetting("__USERID")));
		assertEquals("42", new Cypher(Configs.KEY + TestSupport.server.session).decrypt(user.getEncryptedUserID()));

		user.logout();
		assertEquals("0", user.getUserID());
		assertTrue(db.getPreferiti().isEmpty());
		assertEquals("0", new Cypher(Configs.KEY + "").decrypt((String) db.getSetting("__USERID")));
		long asked = TestSupport.server.requests.stream().filter(r -> r.startsWith("GET /session")).count();
		db.getSession();
		// After logout getSession asks the server again, so the session was not kept.
		assertEquals(asked + 1, TestSupport.server.requests.stream().filter(r -> r.startsWith("GET /session")).count());
	}
}
