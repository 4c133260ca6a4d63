/*
 * Checks the start screen: its title, the three game types, the New game button, and a message
 * picked from the store's list for the device language. It also covers the new-version toast, the
 * menu, the rules links and the cutting of the name in the preferences. Before each test the store
 * is started and loaded with an English and a French list. The new-version key is deleted, so only
 * the test that sets it sees the toast.
 */
package garnovik.VideoPokerBattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import garnovik.VideoPokerBattle.datastorage.WebDataAccess;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Before
	public void store() throws Exception {
		Screens.startStore();
		// Messages are joined by '|'. The screen shows one of them, so the checks accept either.
		WebDataAccess.storeValue("VPB_MESSAGES_EN", "Hello|Welcome back");
		WebDataAccess.storeValue("VPB_MESSAGES_FR", "Bonjour");
		WebDataAccess.deleteData("VPB_NEW_VERSION_AVA");
	}

	@Test
	public void startScreenShowsTitleGameTypesNewGameAndAMessage() {
		SummaryActivity start = Robolectric.setupActivity(SummaryActivity.class);
		assertEquals("Video Poker Battle", ((TextView) start.findViewById(R.id.titleLbl)).getText().toString());
		Spinner types = (Spinner) start.findViewById(R.id.spinnerType);
		assertEquals(3, types.getCount());
		assertEquals(start.getString(R.string.summary_SOLO), types.getItemAtPosition(0));
		assertEquals(start.getString(R.string.summary_PC), types.getItemAtPosition(1));
		assertEquals(start.getString(R.string.summary_ONLINE), types.getItemAtPosition(2));
		assertEquals("New game", ((TextView) start.findViewById(R.id.bNewGame)).getText().toString());
		String message = ((TextView) start.findViewById(R.id.txtMessages)).getText().toString();
		assertTrue(message, message.equals("Hello") || message.equals("Welcome back"));
		// A normal start shows no toast, because the new-version key was deleted in setup.
		assertTrue(ShadowToast.shownToastCount() == 0);
	}

	@Test
	public void aDeviceWithoutAMobileRadioStillShowsAMessage() {
		// Wifi is up and no mobile network info exists at all. The screen must still read a
		// message.
		Context device = RuntimeEnvironment.getApplication();
		Screens.network(device, ConnectivityManager.TYPE_WIFI, true);
		shadowOf((ConnectivityManager) device.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		SummaryActivity start = Robolectric.setupActivity(SummaryActivity.class);
		String message = ((TextView) start.findViewById(R.id.txtMessages)).getText().toString();
		assertTrue(message, message.equals("Hello") || message.equals("Welcome back"));
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void aFrenchDeviceReadsTheFrenchMessagesAndIsToldOfANewVersion() {
		// Set before the screen opens, so the toast shows during its start.
		WebDataAccess.storeValue("VPB_NEW_VERSION_AVA", "Yes");
		SummaryActivity start = Robolectric.setupActivity(SummaryActivity.class);
		assertEquals("Bonjour", ((TextView) start.findViewById(R.id.txtMessages)).getText().toString());
		assertTrue(ShadowToast.showedToast(start.getString(R.string.newVersionAvailable)));
	}

	@Test
	public void theMenuOpensPreferencesAndHelpAndQuits() {
		SummaryActivity start = Robolectric.setupActivity(SummaryActivity.class);
		RoboMenu menu = new RoboMenu(start);
		start.onCreateOptionsMenu(menu);
		// Three items: item02 opens the preferences, item03 the battle rules, and item04 finishes
		// the screen.
		assertEquals(3, menu.size());
		assertEquals("Preferences", menu.findItem(R.id.item02).getTitle().toString());
		start.onOptionsItemSelected(menu.findItem(R.id.item02));
		Screens.next(start, PreferencesActivity.class);
		start.onOptionsItemSelected(menu.findItem(R.id.item03));
		Screens.next(start, RulesVPBActivity.class);
		start.onOptionsItemSelected(menu.findItem(R.id.item04));
		assertTrue(start.isFinishing());
	}

	@Test
	public void theLinksOpenTheRulesAndTheBattleRules() {
		SummaryActivity start = Robolectric.setupActivity(SummaryActivity.class);
		// The first link opens the basic rules, the second the battle rules.
		ViewGroup links = (ViewGroup) start.findViewById(R.id.llRules);
		links.getChildAt(0).performClick();
		RulesActivity rules = Screens.next(start, RulesActivity.class);
		assertTrue(shadowOf(rules).getContentView().isShown());
		links.getChildAt(1).performClick();
		Screens.next(start, RulesVPBActivity.class);
	}

	@Test
	public void thePreferencesCutALongNameTo15Characters() {
		// Taken from a first screen, these are the same default preferences that the second screen
		// uses.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
				Robolectric.setupActivity(SummaryActivity.class));
		// Twenty characters are stored; opening the preferences keeps the first 15.
		prefs.edit().putString("NAME", "Maximilian Alexander").commit();
		SummaryActivity start = Robolectric.setupActivity(SummaryActivity.class);
		RoboMenu menu = new RoboMenu(start);
		start.onCreateOptionsMenu(menu);
		start.onOptionsItemSelected(menu.findItem(R.id.item02));
		Screens.next(start, PreferencesActivity.class);
		assertEquals("Maximilian Alex", prefs.getString("NAME", null));
	}
}
