/*
 * Checks the best-score screen, opened from the start screen. Scores kept per game type in the web
 * store must come back one row per player, ranked highest first. An empty list or no connection
 * must leave the table empty and show a toast. Every test starts the local store and seeds it
 * before any screen opens, so the screen reads known data.
 */
package garnovik.VideoPokerBattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garnovik.VideoPokerBattle.datastorage.WebDataAccess;

@RunWith(RobolectricTestRunner.class)
public class BestScoreTest {

	@Before
	public void store() throws Exception {
		// The store must be up first, because the seeding calls below write through it.
		Screens.startStore();
		// Entries are name:score pairs joined by '|'. They are stored out of order (300, 900,
		// 500), so the expected rows prove that the screen sorts them.
		WebDataAccess.storeValue("VPB_BEST_SCORE_SOLO", "bob:300|amy:900|cy:500");
		WebDataAccess.storeValue("VPB_BEST_SCORE_PC", "pat:42");
		// With the online list deleted, the third game type has nothing to show.
		WebDataAccess.deleteData("VPB_BEST_SCORE_ONLINE");
	}

	/**
	 * Clicks the first child of the second links group on the start screen, which opens the
	 * best-score screen. It then drains the main looper, so the table is filled before any
	 * assertion runs.
	 */
	private BestScoreActivity openFromStart() {
		SummaryActivity start = Robolectric.setupActivity(SummaryActivity.class);
		((android.view.ViewGroup) start.findViewById(R.id.llRules2)).getChildAt(0).performClick();
		BestScoreActivity scores = Screens.next(start, BestScoreActivity.class);
		Screens.idle();
		return scores;
	}

	/**
	 * Joins the three cells of a table row as rank|name|score.
	 */
	private static String row(TableLayout table, int i) {
		TableRow row = (TableRow) table.getChildAt(i);
		return ((TextView) row.getChildAt(0)).getText() + "|" + ((TextView) row.getChildAt(1)).getText() + "|"
				+ ((TextView) row.getChildAt(2)).getText();
	}

	@Test
	public void theGameTypePicksTheListRankedBestFirst() {
		BestScoreActivity scores = openFromStart();
		TableLayout table = (TableLayout) scores.findViewById(R.id.tabBestScore);
		// Three stored entries give three rows. The rank is padded to two characters, so row one
		// starts with " 1".
		assertEquals(3, table.getChildCount());
		assertEquals(" 1|amy|900", row(table, 0));
		assertEquals(" 2|cy|500", row(table, 1));
		assertEquals(" 3|bob|300", row(table, 2));
		((Spinner) scores.findViewById(R.id.spinnerVariant)).setSelection(1);
		Screens.idle();
		assertEquals(1, table.getChildCount());
		assertEquals(" 1|pat|42", row(table, 0));
		((Spinner) scores.findViewById(R.id.spinnerVariant)).setSelection(2);
		Screens.idle();
		assertEquals(0, table.getChildCount());
		assertTrue(ShadowToast.showedToast("Not available"));
	}

	@Test
	public void withoutAConnexionNothingIsRead() {
		SummaryActivity start = Robolectric.setupActivity(SummaryActivity.class);
		// Both mobile and wifi are marked down before the click. The screen reads nothing and
		// shows both the no-connection toast and "Not available".
		Screens.network(start, ConnectivityManager.TYPE_MOBILE, false);
		Screens.network(start, ConnectivityManager.TYPE_WIFI, false);
		((android.view.ViewGroup) start.findViewById(R.id.llRules2)).getChildAt(0).performClick();
		BestScoreActivity scores = Screens.next(start, BestScoreActivity.class);
		Screens.idle();
		assertEquals(0, ((TableLayout) scores.findViewById(R.id.tabBestScore)).getChildCount());
		assertTrue(ShadowToast.showedToast("No connexion..."));
		assertTrue(ShadowToast.showedToast("Not available"));
	}
}
