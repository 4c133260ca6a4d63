/*
 * Pairs two start screens through the store's waiting slot and runs the two online games side by
 * side. It checks that stacks and attacks cross over, that a game ends with one win and one loss,
 * and that each player's keys are reset when a game ends or a player leaves. The games' threads
 * poll the store on their own, so most checks poll with Screens.waitFor. Each opened game is
 * recorded, so teardown can interrupt its refresh and timer threads. A default uncaught-exception
 * handler collects thread deaths, and these fail the test.
 */
package garnovik.VideoPokerBattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garnovik.VideoPokerBattle.datastorage.WebDataAccess;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/**
	 * Each game opened by play, kept so that teardown can stop both of its threads.
	 */
	private final List<VideoPokerBattleGame> games = new ArrayList<VideoPokerBattleGame>();
	/**
	 * A copy-on-write list, because game threads add to it while the test thread later reads it.
	 */
	private final List<Throwable> died = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();

	@Before
	public void store() throws Exception {
		Screens.startStore();
		// An empty slot means nobody is waiting, so the first player to search waits and the
		// second pairs with it.
		WebDataAccess.storeValue("VPB_PLAYER_WAITING", "");
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
	}

	@After
	public void stopThePollers() {
		for (VideoPokerBattleGame game : games) {
			game.myRefreshThread.interrupt();
			game.myTimerThread.interrupt();
		}
		Thread.setDefaultUncaughtExceptionHandler(null);
		// Fails the test if any thread has ended on an uncaught exception.
		assertEquals("no thread dies", new ArrayList<Throwable>(), new ArrayList<Throwable>(died));
	}

	/**
	 * The wifi state is set before the click because it decides whether the search can reach
	 * anyone. Position 2 is ONLINE.
	 */
	private SummaryActivity startOnline(boolean wifi) {
		SummaryActivity start = Robolectric.setupActivity(SummaryActivity.class);
		Screens.network(start, ConnectivityManager.TYPE_WIFI, wifi);
		((Spinner) start.findViewById(R.id.spinnerType)).setSelection(2);
		start.findViewById(R.id.bNewGame).performClick();
		return start;
	}

	/** Two players pick ONLINE and New game on the store; returns the two games' intents. */
	private Intent[] pair() throws Exception {
		// The second player starts only after the first has written itself into the slot, which
		// fixes who waits and who joins.
		SummaryActivity first = startOnline(true);
		assertTrue(Screens.waitFor(3000, () -> !WebDataAccess.getData("VPB_PLAYER_WAITING").equals("")));
		SummaryActivity second = startOnline(true);
		// Within 10 s, both screens must have started a game and be finishing.
		assertTrue(Screens.waitFor(10000, () -> shadowOf(first).peekNextStartedActivity() != null
				&& shadowOf(second).peekNextStartedActivity() != null && first.isFinishing() && second.isFinishing()));
		// getNextStartedActivity consumes the intents, which the peeks above left in place.
		return new Intent[] { shadowOf(first).getNextStartedActivity(), shadowOf(second).getNextStartedActivity() };
	}

	private VideoPokerBattleGame play(Intent intent) {
		VideoPokerBattleGame game = Robolectric.buildActivity(VideoPokerBattleGame.class, intent).setup().get();
		games.add(game);
		return game;
	}

	private static String text(VideoPokerBattleGame game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}



	/**
	 * True only when all four per-player keys of each given player hold KEY_TO_DELETE.
	 */
	private static boolean keysReset(Intent... intents) {
		for (Intent intent : intents) {
			String id = intent.getStringExtra("playerUniqueID");
			for (String key : new String[] { "VPB_ATT_", "VPB_SCORE_", "VPB_PING_", "VPB_NAME_" }) {
				if (!WebDataAccess.getData(key + id).equals(VideoPokerBattleGame.KEY_TO_DELETE)) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void twoPlayersArePairedAndEachGameHasTheOthersId() throws Exception {
		Intent[] games = pair();
		assertEquals("ONLINE", games[0].getStringExtra("gameType"));
		assertEquals(games[0].getStringExtra("playerUniqueID"), games[1].getStringExtra("opponantUniqueID"));
		assertEquals(games[1].getStringExtra("playerUniqueID"), games[0].getStringExtra("opponantUniqueID"));
		// After the pairing, the waiting slot is empty again.
		assertEquals("", WebDataAccess.getData("VPB_PLAYER_WAITING"));
	}

	@Test
	public void aPlayerAloneIsToldNobodyWasFoundAndLeavesTheSlot() throws Exception {
		// Without wifi, nobody is found: the toast shows, the slot stays empty and the player's
		// name key is reset.
		SummaryActivity alone = startOnline(false);
		assertTrue(Screens.waitFor(10000, () -> ShadowToast.showedToast("Nobody found")));
		assertEquals("", WebDataAccess.getData("VPB_PLAYER_WAITING"));
		String id = Screens.field(alone, "playerUniqueID");
		assertEquals(VideoPokerBattleGame.KEY_TO_DELETE, WebDataAccess.getData("VPB_NAME_" + id));
	}

	@Test
	public void bothStacksShowAndAttacksReachTheOpponent() throws Exception {
		Intent[] intents = pair();
		VideoPokerBattleGame one = play(intents[0]);
		VideoPokerBattleGame two = play(intents[1]);
		assertEquals("1000$", text(one, R.id.points));
		assertEquals("1000$", text(two, R.id.opponentPoints));
		// The attacker pays 100 (1000 to 900) and the opponent loses 75 (to 925). Each side sees
		// the other's stack only through polling, hence the wait.
		Screens.attack(one, AttackType.TAKE_DOLLARS);
		assertTrue(Screens.waitFor(8000, () -> text(two, R.id.points).equals("925$")
				&& text(one, R.id.opponentPoints).equals("925$") && text(two, R.id.opponentPoints).equals("900$")));
		// The second player deals first, so the freeze has a card to hit.
		two.findViewById(R.id.bDraw).performClick();
		Screens.attack(one, AttackType.FREEZE_CARD);
		assertTrue(Screens.waitFor(8000, () -> text(two, R.id.txtAttackList).contains("Freeze a card")));
		assertEquals(1, (int) Screens.field(two, "nbCarteNonClickable"));
		Screens.attack(one, AttackType.REDUCE_TIME);
		assertTrue(Screens.waitFor(8000, () -> text(two, R.id.txtAttackList).contains("Reduce time")));
		// Reduce time sets the opponent's countdown to 11, while the attacker keeps 16 and has no
		// frozen card.
		assertEquals(11, (int) Screens.field(two, "timeToAct"));
		assertEquals(0, (int) Screens.field(one, "nbCarteNonClickable"));
		assertEquals(16, (int) Screens.field(one, "timeToAct"));
	}

	/** Plays to the end: the first game's stack goes below 0, then its player presses Bet. */
	private void playToTheEnd(boolean otherSideSeesItFirst) throws Exception {
		Intent[] intents = pair();
		VideoPokerBattleGame loser = play(intents[0]);
		VideoPokerBattleGame winner = play(intents[1]);
		// Two two-draws at 1000 each take a 1000 stack below zero. The loss shows only at the next
		// press.
		Screens.attack(loser, AttackType.TWO_DRAW);
		Screens.attack(loser, AttackType.TWO_DRAW);
		// In this case the winner's side must see the negative stack and show its win dialog
		// first. A further 2.5 s of draining follows.
		if (otherSideSeesItFirst) {
			assertTrue(Screens.waitFor(5000, () -> Screens.dialogs(winner, R.string.gameWin).size() == 1));
			// the loser's poller then reads the winner's reset keys
			Screens.waitFor(2500, () -> false);
		}
		// The press on the loser's side must still end in a loss.
		loser.findViewById(R.id.bDraw).performClick();
		assertTrue(Screens.waitFor(8000, () -> Screens.dialogs(loser, R.string.gameLoose).size() == 1
				&& Screens.dialogs(winner, R.string.gameWin).size() == 1));
		// Once the game is over, all four threads must stop.
		assertTrue(Screens.waitFor(3000, () -> !loser.myRefreshThread.isAlive() && !winner.myRefreshThread.isAlive()
				&& !loser.myTimerThread.isAlive() && !winner.myTimerThread.isAlive()));
		// Drains what is still posted, so a late extra dialog would be counted below.
		Screens.idle();
		assertEquals(1, Screens.dialogs(loser, R.string.gameLoose).size());
		assertEquals(0, Screens.dialogs(loser, R.string.gameWin).size());
		assertEquals(1, Screens.dialogs(winner, R.string.gameWin).size());
		assertEquals(0, Screens.dialogs(winner, R.string.gameLoose).size());
		// The keys of both players end up reset.
		assertTrue(keysReset(intents));
	}

	@Test
	public void thePlayerBelowZeroLosesAtTheNextPressAndTheOtherWins() throws Exception {
		playToTheEnd(false);
	}

	@Test
	public void aStackBelowZeroSeenFirstByTheOtherSideStillEndsInALoss() throws Exception {
		playToTheEnd(true);
	}

	@Test
	public void backDuringAGameResetsTheKeysAndTheOtherWins() throws Exception {
		Intent[] intents = pair();
		VideoPokerBattleGame leaving = play(intents[0]);
		VideoPokerBattleGame staying = play(intents[1]);
		// Back on one game returns to the start screen. The other game must show its win dialog
		// and both players' keys must be reset.
		leaving.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.next(leaving, SummaryActivity.class);
		assertTrue(Screens.waitFor(8000, () -> Screens.dialogs(staying, R.string.gameWin).size() == 1));
		assertTrue(Screens.waitFor(3000, () -> keysReset(intents)));
	}
}
