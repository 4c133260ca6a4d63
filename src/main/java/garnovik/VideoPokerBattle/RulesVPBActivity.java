/*
 * Displays the attack-specific rules screen by inflating the rules_vpb layout, with no state or
 * input handling of its own.
 */
package garnovik.VideoPokerBattle;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity display specific rules with attacks
 * 
 * 
 */
public class RulesVPBActivity extends Activity {

	private static final String TAG = "VideoPokerBattle - Rules VBP";
	private static final boolean D = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rules_vpb);

	}
	
}
