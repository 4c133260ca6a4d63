/*
 * Static helpers shared by the activities: reading and parsing the best-score list and the server
 * messages from the remote store, testing for a mobile or Wi-Fi connection, showing a long toast,
 * and sending an analytics page view.
 */
package garnovik.VideoPokerBattle;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

import garnovik.VideoPokerBattle.datastorage.WebDataAccess;

public class Util {
	private static final boolean D = false;
	private static final String TAG = "VideoPokerBattle - util";
	
	/**
	 * The stored text has the form "name:score|name:score"; for example "Ann:120|Bob:90" gives two
	 * Score objects, sorted by Score's natural ordering. An empty value gives an empty list, and a
	 * non-numeric score throws NumberFormatException.
	 */
	public static ArrayList<Score> getBestScore(String gameType) {
		String bestScores = WebDataAccess.getData("VPB_BEST_SCORE_" + gameType);
		StringTokenizer bs = new StringTokenizer(bestScores,"|");
		ArrayList<Score> scores = new ArrayList<Score>();
		while(bs.hasMoreTokens()) {
			String s = bs.nextToken();
			StringTokenizer onePlayers = new StringTokenizer(s,":");
			String playerName = onePlayers.nextToken();
			int score = Integer.parseInt(onePlayers.nextToken()); 
			scores.add(new Score(score,playerName));
		}
		Collections.sort(scores);
		return scores;
	}
	/**
	 * Only the country code "FR" keeps French; any other code, or an empty one, falls back to
	 * "EN".
	 */
	public static String getMessage(ConnectivityManager cm,String lang) {
		ArrayList<String> msgs = new ArrayList<String>();
		if(connexionAvailable(cm)) {
			//In any case en / fr
			if(lang.equals(""))
				lang = "EN";
			else if (!lang.equals("FR"))
				lang = "EN";
			String msg = WebDataAccess.getData("VPB_MESSAGES_" + lang);
			StringTokenizer bs = new StringTokenizer(msg,"|");
			while(bs.hasMoreTokens()) {
				msgs.add(bs.nextToken());
			}
		} 
		if(msgs.isEmpty())
			return "";
		// Math.random() is in [0,1), so the truncated index runs from 0 to size−1; with three
		// messages, 0.7 gives 2.1 and index 2.
		Double l = Math.random()*msgs.size();
		int rd = l.intValue();
		return msgs.get(rd);
	}
	public static boolean connexionAvailable(ConnectivityManager cm) {
        // null on a device without a mobile radio
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // True if either the mobile network or Wi-Fi is connected or connecting.
        boolean connected = ((mobile != null && mobile.isConnectedOrConnecting()) || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting());
        return connected;
	}
	
	static void showToast(Context context, CharSequence msg) {
		Log.d(TAG + " - showToast",msg.toString());
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Logs the action as the page "/" plus the action and dispatches it immediately.
	 */
	public static void trackPageView(Activity activity,String action) {
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXX-X", activity);
		tracker.trackPageView("/" + action);
		tracker.dispatch();
	}
}
