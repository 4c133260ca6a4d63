/*
 * The start: Robolectric stands in for the Android device here, so this runs the launcher,
 * SummaryActivity, in it beside the web store stand-in, and prints what the start screen shows.
 * Run it with: mvn -q test -Dtest=Start
 */
package garnovik.VideoPokerBattle;

import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void startScreen() throws Exception {
		Screens.startStore();
		SummaryActivity start = Robolectric.setupActivity(SummaryActivity.class);
		System.out.println("title:    " + ((TextView) start.findViewById(R.id.titleLbl)).getText());
		Spinner types = (Spinner) start.findViewById(R.id.spinnerType);
		for (int i = 0; i < types.getCount(); i++) {
			System.out.println("type:     " + types.getItemAtPosition(i));
		}
		System.out.println("button:   " + ((Button) start.findViewById(R.id.bNewGame)).getText());
		System.out.println("message:  " + ((TextView) start.findViewById(R.id.txtMessages)).getText());
	}
}
