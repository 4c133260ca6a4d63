package garnovik.VideoPokerBattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import webdb.WebDbServer;

/** What the screen tests share: the web store stand-in, the main looper, the next screen, dialogs. */
final class Screens {

	static void startStore() throws Exception {
		// A later start in the same run cannot bind the port, and the server already running is
		// used.
		try {
			WebDbServer.start(80);
		} catch (BindException alreadyRunning) {
			// started by an earlier test of this run, or alone
		}
	}

	static void idle() {
		// Runs everything posted to the main looper so far, such as handler messages from the
		// game's threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the game's own threads run, handling what they post, until the condition holds. */
	static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
				// The condition is checked once more so that one met right at the deadline still
				// counts.
				return condition.getAsBoolean();
			}
			// Sleeping lets the game's own threads make progress between checks.
			Thread.sleep(50);
		}
	}

	/** Opens the screen that the activity started last, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the screen started last is the one expected.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void network(Context context, int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the state and the detailed state are set, with available true, so that either way
		// of reading the network agrees.
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
				true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared by the class itself, not inherited ones.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	static void setField(Object owner, String name, Object value) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}

	/** Picks the attack in the game's attack bar and presses Attack. */
	static void attack(VideoPokerBattleGame game, AttackType type) {
		((android.widget.Spinner) game.findViewById(R.id.spinner)).setSelection(type.getOrder());
		game.findViewById(R.id.bAttack).performClick();
		idle();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** The dialogs that this screen has shown so far with this message, oldest first. */
	static java.util.List<AlertDialog> dialogs(Activity by, int message) {
		java.util.List<AlertDialog> found = new java.util.ArrayList<AlertDialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context owner = d.getContext();
			// A dialog's context may be a wrapper around the activity, so it is unwrapped until
			// the activity or the last base context is reached.
			while (owner instanceof ContextWrapper && owner != by) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (owner == by && d instanceof AlertDialog
					&& by.getString(message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				found.add((AlertDialog) d);
			}
		}
		return found;
	}
}
