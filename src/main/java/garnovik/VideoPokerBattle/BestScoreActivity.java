/*
 * Shows a ranked high-score table for the chosen game type. onCreate fills a spinner with every
 * GameType name, and each selection calls displayScore with that name. displayScore clears the
 * table, fetches scores through Util only when the ConnectivityManager reports a connection, and
 * adds one row per score showing rank, name and points.
 */
package garnovik.VideoPokerBattle;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Display all best score for each game variants
 * 
 */
public class BestScoreActivity extends Activity {

	private static final String TAG = "VideoPokerBattle - BestScoreActivity";
	private static final boolean D = false;

	private ConnectivityManager cm = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.best_score);
		// Kept in a field so each later displayScore call can check connectivity before fetching.
		cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		final Spinner spinnerV = (Spinner) findViewById(R.id.spinnerVariant);
		ArrayList<String> items = new ArrayList<String>();
		// Spinner entries are the enum constant names (SOLO, PC, ONLINE) in declaration order.
		for (GameType gt : GameType.values()) {
			items.add(gt.toString());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);

		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerV.setAdapter(adapter);
		spinnerV.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				displayScore(spinnerV.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	private void displayScore(String variant) {

		TableLayout gd = (TableLayout) findViewById(R.id.tabBestScore);
		// Cleared first so rows from the previously selected variant do not remain under the new
		// ones.
		gd.removeAllViews();

		int cpt = 1;
		ArrayList<Score> scores = new ArrayList<Score>();
		// Without a connection the list stays empty, so the user sees this toast and then the "Not
		// available" one below.
		if (Util.connexionAvailable(cm)) {
			scores = Util.getBestScore(variant);
		} else {
			Util.showToast(getBaseContext(), "No connexion...");
		}
		if (scores.size() > 0) {
			for (Score s : scores) {
				TableRow tr = new TableRow(this);
				tr.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				TextView rank = new TextView(this);
				rank.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				rank = setStyle(rank);
				// Rank comes from list order and starts at 1.
				rank.setText(" " + cpt++);
				tr.addView(rank);

				TextView name = new TextView(this);
				name.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				name.setText(s.getName());
				name = setStyle(name);
				tr.addView(name);

				TextView pts = new TextView(this);
				pts.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				pts.setText("" + s.getScore());
				pts = setStyle(pts);
				// Set after setStyle so points align right instead of using the centered gravity
				// that setStyle applies.
				pts.setGravity(Gravity.RIGHT);
				tr.addView(pts);
				gd.addView(tr);
			}
		} else {
			Util.showToast(BestScoreActivity.this, "Not available");
		}
	}

	/**
	 * Applies shared padding, centering and a text size of 28, and returns the same view.
	 */
	private TextView setStyle(TextView tv) {
		tv.setPadding(1, 1, 10, 1);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextSize(28f);
		return tv;
	}
}
