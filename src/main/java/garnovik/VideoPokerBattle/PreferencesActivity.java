/*
 * Shows the preference screen from the preferences XML resource and keeps the NAME entry to at
 * most 15 characters. The name is trimmed both when the screen resumes and when back is pressed,
 * and the editor is then committed.
 */
package garnovik.VideoPokerBattle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Activity to manage all preferences set
 * 
 */
public class PreferencesActivity extends PreferenceActivity {

	private static final String TAG = "VideoPokerBattle - Preferences";
	private static final boolean D = false;
	public static final String PREFS_NAME = "vpbPrefs";
	public SharedPreferences settings;
	SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		// Uses the default shared preferences, the store the preference screen writes to, not a
		// file named PREFS_NAME.
		settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		editor = settings.edit();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Limit length of username to 15 characters
		EditTextPreference etp = (EditTextPreference) findPreference("NAME");
		String name = etp.getText();
		// Only names longer than 15 are cut to their first 15 characters; a missing name stays
		// null.
		if (name != null && name.length() > 15)
			etp.setText(name.substring(0, 15));
		
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		// Trimming here runs after super.onBackPressed has started finishing the activity.
		super.onBackPressed();

		EditTextPreference etp = (EditTextPreference) findPreference("NAME");
		String name = etp.getText();
		if (name != null && name.length() > 15)
			etp.setText(name.substring(0, 15));
		
		editor.commit();

	}

	void showToast(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
