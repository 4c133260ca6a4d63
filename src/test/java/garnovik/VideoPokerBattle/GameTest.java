/*
 * Drives the game screen under Robolectric for solo and versus-PC games: the deal, holds and
 * draws, the payout, the stack-against-bet check, the countdown, attacks both ways, the end
 * dialogs, the sending of a best score and the options menu. Each test writes the initial stack
 * and a name into the default preferences and opens the game from the start screen at a chosen
 * game-type position. It reaches private fields by reflection to set cards, stacks or dates. Timer
 * ticks and PC attacks are produced by sending messages straight to the game's handlers and
 * draining the main looper.
 */
package garnovik.VideoPokerBattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import garnovik.VideoPokerBattle.datastorage.WebDataAccess;
import garnovik.poker.evaluator.Card;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private VideoPokerBattleGame game;

	@Before
	public void store() throws Exception {
		Screens.startStore();
		// Cleared so that the PC best-score list holds only what a test writes into it.
		WebDataAccess.deleteData("VPB_BEST_SCORE_PC");
	}

	@After
	public void stopThePc() {
		// Solo games may never start the thread, hence the null check.
		if (game != null && game.myRefreshThread != null) {
			game.myRefreshThread.interrupt();
		}
	}

	/**
	 * Both values are strings in the default preferences and are read when the game opens. The
	 * name is the one sent with a best score.
	 */
	private void stack(String initialStack) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("INITIAL_STACK", initialStack).putString("NAME", "Zoe").commit();
	}

	/** New game from the start screen, with the game type at that position of its spinner. */
	private VideoPokerBattleGame open(int gameType) {
		SummaryActivity start = Robolectric.setupActivity(SummaryActivity.class);
		((Spinner) start.findViewById(R.id.spinnerType)).setSelection(gameType);
		start.findViewById(R.id.bNewGame).performClick();
		// Screens.next checks that the started intent targets the game class, then builds and sets
		// up that screen.
		game = Screens.next(start, VideoPokerBattleGame.class);
		return game;
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private void press(int id) {
		game.findViewById(id).performClick();
		Screens.idle();
	}

	/**
	 * Card views are found by resource name, ImageView00 to ImageView04.
	 */
	private ImageView card(int i) {
		return (ImageView) game.findViewById(game.getResources().getIdentifier("ImageView0" + i, "id",
				"garnovik.VideoPokerBattle"));
	}

	/**
	 * Gives the drawable resource name shown by a card view. A card is drawn from its reversed,
	 * lowercased name, so Jh shows as hj. A 'c' prefix marks a held or winning card (chj) and a
	 * 'u' prefix a frozen one.
	 */
	private String image(int i) {
		return game.getResources().getResourceEntryName(shadowOf(card(i).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Reflection returns the game's own list, so calling set on it replaces cards in the live
	 * hand.
	 */
	private ArrayList<Card> cards() throws Exception {
		return Screens.field(game, "playerCards");
	}

	/**
	 * Sends one timer message and drains the looper, so the timer handler's work runs at once
	 * without waiting for the timer thread.
	 */
	private void tick() {
		game.timerHandler.sendEmptyMessage(VideoPokerBattleGame.TIMEIDENTIFIER);
		Screens.idle();
	}

	/**
	 * Posts an ATTACK message, with the attack's order in arg1, to the game's private handler, as
	 * the PC does. It is handled when the looper is drained.
	 */
	private void pcAttacks(AttackType type) throws Exception {
		Handler handler = Screens.field(game, "mHandler");
		handler.sendMessage(handler.obtainMessage(VideoPokerBattleGame.ATTACK, type.getOrder(), 0));
		Screens.idle();
	}

	/**
	 * Follows the player's attack with one timer tick before the caller reads the labels.
	 */
	private void attack(AttackType type) {
		Screens.attack(game, type);
		tick();
	}

	/**
	 * The stack label is digits followed by "$", so "990$" gives 990.
	 */
	private int points() {
		return Integer.parseInt(text(R.id.points).replace("$", ""));
	}

	/**
	 * Strips every non-digit, so "Time: 12s" gives 12.
	 */
	private int seconds() {
		return Integer.parseInt(text(R.id.time).replaceAll("\\D", ""));
	}

	@Test
	public void soloDealsHoldsDrawsAndPaysJacksOrBetter() throws Exception {
		stack("1000");
		// Position 0 is the solo game type, which hides the attack bar and the opponent panel.
		open(0);
		assertEquals(View.INVISIBLE, game.findViewById(R.id.attacksList).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.opponent).getVisibility());
		// The first press bets: the bet of 10 comes out of 1000, leaving 990, and the button turns
		// to Draw.
		press(R.id.bDraw);
		assertEquals("990$", text(R.id.points));
		assertEquals("Draw", text(R.id.bDraw));
		for (int i = 0; i < 5; i++) {
			assertEquals(VideoPokerBattleGame.reverseIt(cards().get(i).getCardName()).toLowerCase(), image(i));
		}
		String first = image(0);
		// Each click toggles the hold, adding and then removing the 'c' prefix.
		card(0).performClick();
		assertEquals("c" + first, image(0));
		card(0).performClick();
		assertEquals(first, image(0));
		// Cards 0 and 1 end up held: this is the third click on card 0 and the first on card 1.
		card(0).performClick();
		card(1).performClick();
		String[] before = { image(0), image(1), image(2), image(3), image(4) };
		press(R.id.bDraw);
		assertEquals("Bet", text(R.id.bDraw));
		assertTrue(game.findViewById(R.id.bet).isEnabled());
		// After the draw, only the held positions keep the same last two characters (rank and
		// suit); the other three are replaced.
		for (int i = 0; i < 5; i++) {
			String now = image(i).substring(image(i).length() - 2);
			assertEquals(i < 2, now.equals(before[i].substring(before[i].length() - 2)));
		}

		// Second round: bet, then replace the dealt hand with a pair of jacks and hold every card,
		// so the draw keeps that hand.
		int stack = points();
		press(R.id.bDraw);
		String[] hand = { "Jh", "2c", "Js", "5d", "9s" };
		for (int i = 0; i < 5; i++) {
			cards().set(i, new Card(hand[i]));
			card(i).performClick();
		}
		// The pair of jacks on a bet of 10 adds 20 to the stack, a net gain of 10, which the label
		// shows.
		press(R.id.bDraw);
		assertEquals("Jacks or better : 10$", text(R.id.combinaison));
		assertEquals((stack - 10 + 20) + "$", text(R.id.points));
		// After the draw the two jacks carry the 'c' prefix as winning cards, while the two of
		// clubs shows plain as c2.
		assertEquals("chj", image(0));
		assertEquals("c2", image(1));
		assertEquals("csj", image(2));
	}

	@Test
	public void theStackIsCheckedAgainstTheBetAtTheDealOnly() {
		// A stack of 15 cannot cover a bet of 50, so a toast refuses the deal and the button stays
		// Bet.
		stack("15");
		open(0);
		((TextView) game.findViewById(R.id.bet)).setText("50");
		press(R.id.bDraw);
		assertTrue(ShadowToast.showedToast(game.getString(R.string.infoNoEnoughMoney)));
		assertEquals("Bet", text(R.id.bDraw));
		ShadowToast.reset();
		((TextView) game.findViewById(R.id.bet)).setText("10");
		// A bet of 10 leaves 5$. The draw that follows shows no toast, because the stack is
		// compared with the bet only at the deal.
		press(R.id.bDraw);
		assertEquals("5$", text(R.id.points));
		press(R.id.bDraw);
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("Bet", text(R.id.bDraw));
		int stack = points();
		((TextView) game.findViewById(R.id.bet)).setText("");
		press(R.id.bDraw);
		assertEquals(stack, points());
		assertEquals("Draw", text(R.id.bDraw));
	}

	@Test
	public void thePcShowsItsStackAndCountdownAndBets() throws Exception {
		stack("1000");
		// Position 1 is the PC game: the opponent panel and attack list are shown, and the PC
		// starts at 1000.
		open(1);
		assertEquals(View.VISIBLE, game.findViewById(R.id.opponent).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.attacksList).getVisibility());
		assertEquals("1000$", text(R.id.opponentPoints));
		assertTrue(text(R.id.time), text(R.id.time).matches("Time: \\d+s"));
		// The PC bets from its own thread. The test waits up to 15 s for its first bet line, a
		// value from 1 to 10, at the top of the history.
		assertTrue(text(R.id.txtAttackList), Screens.waitFor(15000,
				() -> text(R.id.txtAttackList).matches("(?s)Last opponent bet: ([1-9]|10)\\$\n.*")));
	}

	@Test
	public void thePcAttacksFreezeTakeDollarsAndReduceTime() throws Exception {
		stack("1000");
		open(1);
		press(R.id.bDraw);
		// A freeze gives the first card the 'u' prefix and makes it unclickable. It is logged with
		// its 100$ cost.
		pcAttacks(AttackType.FREEZE_CARD);
		assertTrue(image(0).startsWith("u"));
		assertFalse(card(0).isClickable());
		assertTrue(card(1).isClickable());
		assertTrue(text(R.id.txtAttackList), text(R.id.txtAttackList).contains("PC : Freeze a card (100$)"));
		// The 1000 stack, less the 10 bet and the 75 taken, gives 915.
		pcAttacks(AttackType.TAKE_DOLLARS);
		tick();
		assertEquals("915$", text(R.id.points));
		// After the next deal and a tick, at most 11 s remain on the countdown.
		pcAttacks(AttackType.REDUCE_TIME);
		press(R.id.bDraw);
		tick();
		assertTrue(seconds() <= 11);
		assertTrue(text(R.id.txtAttackList), text(R.id.txtAttackList).contains("PC : Reduce time (300$)"));
		pcAttacks(AttackType.TAKE_DOLLARS);
		pcAttacks(AttackType.TAKE_DOLLARS);
		pcAttacks(AttackType.REDUCE_TIME);
		// the sixth attack pushes out the oldest, the freeze
		assertEquals(text(R.id.txtAttackList), 6, text(R.id.txtAttackList).split("\n").length);
		assertFalse(text(R.id.txtAttackList), text(R.id.txtAttackList).contains("Freeze"));
	}

	@Test
	public void thePlayersAttacksCostAndAct() throws Exception {
		stack("5000");
		open(1);
		// The attack spinner offers six attacks.
		assertEquals(6, ((Spinner) game.findViewById(R.id.spinner)).getCount());
		// Take dollars costs the player 100 (5000 to 4900) and takes 50 from the PC's 5000.
		attack(AttackType.TAKE_DOLLARS);
		assertEquals("4900$", text(R.id.points));
		assertEquals("4950$", text(R.id.opponentPoints));
		press(R.id.bDraw);
		pcAttacks(AttackType.FREEZE_CARD);
		// Buying a card after a freeze shows card 0 face up and clickable again. 4900, less the 10
		// bet and the card's price, gives 4790.
		attack(AttackType.BUY_CARD);
		assertEquals(VideoPokerBattleGame.reverseIt(cards().get(0).getCardName()).toLowerCase(), image(0));
		assertTrue(card(0).isClickable());
		assertEquals("4790$", text(R.id.points));
		// Increase time costs 600 (4790 to 4190), and the next countdown shows more than 16 s.
		attack(AttackType.INCREASE_TIME);
		assertEquals(4190, points());
		press(R.id.bDraw);
		tick();
		assertTrue(seconds() > 16);
		int before = points();
		// Two-draw costs 1000. The hand still in play ends normally at the next two presses.
		attack(AttackType.TWO_DRAW);
		assertEquals(before - 1000, points());
		press(R.id.bDraw);
		press(R.id.bDraw);
		assertEquals("Bet", text(R.id.bDraw));
		// The next hand gets the extra draw: after its first draw the button still reads Draw, and
		// the second draw brings back Bet.
		press(R.id.bDraw);
		press(R.id.bDraw);
		assertEquals("Draw", text(R.id.bDraw));
		press(R.id.bDraw);
		assertEquals("Bet", text(R.id.bDraw));
		press(R.id.bDraw);
		press(R.id.bDraw);
		assertEquals("the two-draw was bought once", "Bet", text(R.id.bDraw));
	}

	@Test
	public void atZeroTheCountdownTakesThePenaltyAndPlays() throws Exception {
		stack("1000");
		open(1);
		// With the last-action date moved ahead, the next tick finds the countdown run out. The
		// game takes its penalty, leaving 940$, and deals, so the button reads Draw.
		Screens.setField(game, "datePlayerAct", new Date(System.currentTimeMillis() + 500));
		tick();
		assertEquals("940$", text(R.id.points));
		assertEquals("Draw", text(R.id.bDraw));
	}

	@Test
	public void thePcBelowZeroLosesAndYesGoesBackToTheStart() throws Exception {
		stack("1000");
		open(1);
		// With the PC's stack at 10, a single take-dollars puts it below zero. The win dialog is
		// waited for, for up to 5 s.
		Screens.setField(game, "opponentStack", 10);
		attack(AttackType.TAKE_DOLLARS);
		assertTrue(Screens.waitFor(5000, () -> !Screens.dialogs(game, R.string.gameWin).isEmpty()));
		// Yes on the win dialog starts the start screen and finishes the game.
		Screens.click(Screens.dialogs(game, R.string.gameWin).get(0), DialogInterface.BUTTON_POSITIVE);
		Screens.next(game, SummaryActivity.class);
		assertTrue(game.isFinishing());
	}

	@Test
	public void thePlayerBelowZeroLosesAtTheNextPressAndNoCloses() throws Exception {
		stack("100");
		open(1);
		// With a stack of 100, reduce time puts the player below zero, yet no lose dialog appears
		// until the next press of the button.
		attack(AttackType.REDUCE_TIME);
		assertEquals(0, Screens.dialogs(game, R.string.gameLoose).size());
		press(R.id.bDraw);
		AlertDialog end = Screens.dialogs(game, R.string.gameLoose).get(0);
		// No on the lose dialog finishes the game, and its refresh thread stops within 3 s.
		Screens.click(end, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
		assertTrue(Screens.waitFor(3000, () -> !game.myRefreshThread.isAlive()));
	}

	@Test
	public void aBestScoreIsSentAtTheEndOfAPcGame() throws Exception {
		// The PC list already holds two entries. Winning from 2000, after paying 100 for the
		// attack, leaves 1900. That score is sent under the preference name and lands first.
		WebDataAccess.storeValue("VPB_BEST_SCORE_PC", "amy:900|bob:5");
		stack("2000");
		open(1);
		Screens.setField(game, "opponentStack", 10);
		attack(AttackType.TAKE_DOLLARS);
		assertTrue(Screens.waitFor(5000, () -> !Screens.dialogs(game, R.string.sendScore).isEmpty()));
		Screens.click(Screens.dialogs(game, R.string.sendScore).get(0), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Zoe:1900|amy:900|bob:5", WebDataAccess.getData("VPB_BEST_SCORE_PC"));
	}

	@Test
	public void theMenuTogglesTheHistoryPausesShowsThePayTableAndQuits() throws Exception {
		stack("1000");
		open(1);
		RoboMenu menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		assertEquals(5, menu.size());
		View history = game.findViewById(R.id.llAttackList);
		assertEquals(View.VISIBLE, history.getVisibility());
		game.onOptionsItemSelected(menu.findItem(R.id.item01));
		assertEquals(View.INVISIBLE, history.getVisibility());
		game.onOptionsItemSelected(menu.findItem(R.id.item01));
		assertEquals(View.VISIBLE, history.getVisibility());

		// Item05 opens the pause dialog. With the pause start set 20 s back and the last action
		// 9.5 s back, resuming leaves 9 to 10 s on the countdown.
		game.onOptionsItemSelected(menu.findItem(R.id.item05));
		AlertDialog pause = Screens.dialogs(game, R.string.menuPause).get(0);
		long now = System.currentTimeMillis();
		Screens.setField(game, "datePause", new Date(now - 20000));
		Screens.setField(game, "datePlayerAct", new Date(now - 9500));
		Screens.click(pause, DialogInterface.BUTTON_NEUTRAL);
		tick();
		assertTrue(text(R.id.time), seconds() >= 9 && seconds() <= 10);

		// Item03 shows the pay table dialog, item04 finishes the game, and item02, on a newly
		// opened game, goes back to the start screen.
		game.onOptionsItemSelected(menu.findItem(R.id.item03));
		assertEquals(1, Screens.dialogs(game, R.string.coef_vpb).size());
		game.onOptionsItemSelected(menu.findItem(R.id.item04));
		assertTrue(game.isFinishing());
		// Opening again replaces the game field, so the @After method stops this second game's
		// thread.
		open(1).onOptionsItemSelected(menu.findItem(R.id.item02));
		Screens.next(game, SummaryActivity.class);
	}
}
