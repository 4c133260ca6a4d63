/*
 * Displays the general rules screen by inflating the rules layout; it holds no state and handles
 * no input.
 */
package garnovik.VideoPokerBattle;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity display all rules to play
 * 
 * 
 */
public class RulesActivity extends Activity {

	private static final String TAG = "VideoPokerBattle - Rules";
	private static final boolean D = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rules);

	}
	
}
