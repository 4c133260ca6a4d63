/*
 * Main menu screen: the player picks a game type from a spinner, and Solo or PC starts the game
 * activity directly with a Bundle naming the type, while Online starts a matchmaking search
 * against the remote key-value store in WebDataAccess. The search runs on a background thread that
 * polls up to five times, first checking whether another player has already claimed this one, then
 * trying the shared waiting slot. It posts its result to mHandler, which on the UI thread either
 * starts an online game or clears the waiting entries. The screen also shows a new-version toast,
 * a random server message, an options menu and text links to rules and best scores.
 */
package garnovik.VideoPokerBattle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import garnovik.VideoPokerBattle.datastorage.WebDataAccess;

public class SummaryActivity extends Activity {

	private static final boolean D = false;
	private static final String TAG= "VideoPokerBattle - Summary";
	/**
	 * Extras for the online game; filled by the handler once an opponent id is known.
	 */
	Bundle globalVariables = new Bundle();
	public SharedPreferences settings;
	protected static final int FOUND_PLAYER=0;
	protected static final int NO_PLAYER=1;
	private ProgressDialog mProgressDialog;
	/**
	 * Search thread; kept so the dialog's cancel listener can interrupt it.
	 */
	private Thread dialogSearchOnline=null;
	/**
	 * Written by the search thread and read by mHandler after the thread posts its message; holds
	 * the opponent's unique id or "".
	 */
	private String opponantName;
	private int onlineSearch;
	private String playerUniqueID;

	/**
	 * Set by connexionAvailable() in onCreate and used by the search thread to test for Wi-Fi.
	 */
	private ConnectivityManager cm;

	/**
	 * Runs on the UI thread and receives the search thread's result, FOUND_PLAYER or NO_PLAYER.
	 */
	final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
               case FOUND_PLAYER:
            	   if (mProgressDialog.isShowing()) {
            		   mProgressDialog.setMessage((String)msg.obj);
            	   }
                    // The opponent id becomes opponantUniqueID. For example, if B finds A waiting,
                    // B writes VPB_<A>=B, and A's next poll reads B from that key, so each side
                    // starts with the other's id.
                    if(!opponantName.equals("")) {
                    	globalVariables.putString("gameType",GameType.ONLINE.toString());
                    	globalVariables.putString("opponantUniqueID",opponantName);
                    	globalVariables.putString("playerUniqueID",getPlayerUniqueID());
                    	Intent intent = new Intent(SummaryActivity.this, VideoPokerBattleGame.class);
                    	intent.putExtras(globalVariables);
                    	startActivity(intent);
                    	finish();
		            }
                    else {
                    	onlineSearch ++;
                    }
               	break;
               case NO_PLAYER:
                   if (mProgressDialog.isShowing()) {
          		   mProgressDialog.setMessage((String)msg.obj);
                   }
                   
                   Util.showToast(getApplicationContext(), "Nobody found");
				   // Clears the shared waiting slot and marks this player's name key with
				   // "TO_DELETE".
				   WebDataAccess.storeValue("VPB_PLAYER_WAITING", "");
				   WebDataAccess.storeValue("VPB_NAME_" + getPlayerUniqueID(), "TO_DELETE");
				   if (mProgressDialog.isShowing()) {
					   mProgressDialog.dismiss();
				   }
               	break;
        	}
 	
        }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.summay);
		// A fresh random id each time the activity is created, so a player's identity in the store
		// lasts for this instance only.
		playerUniqueID = UUID.randomUUID().toString();
		TextView txtMsg = (TextView)findViewById(R.id.titleLbl);
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/V5PRD.TTF");
	    txtMsg.setTypeface(tf);
		txtMsg.setText(getString(R.string.app_name));
		settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		onlineSearch=0;
		final Spinner spinner = (Spinner)findViewById(R.id.spinnerType);
		List<String> list = new ArrayList<String>();
		// List order follows GameType.values(), so the spinner position maps straight back to an
		// enum value at the click.
		for(GameType ar : GameType.values()) {
			//get id based on resource name in strings.xml
			int id = getResources().getIdentifier("summary_" + ar.toString(), "string", "garnovik.VideoPokerBattle");
			list.add(getString(id));
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spinner.setAdapter(dataAdapter);
		if(connexionAvailable()) {
			String newVersion = WebDataAccess.getData("VPB_NEW_VERSION_AVA");
			// Only the exact stored text "Yes" triggers the toast.
			if(newVersion.equals("Yes")) {
				Util.showToast(getBaseContext(), getString(R.string.newVersionAvailable));
			}
			
		}
		//show a server message when a connection is available:
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if(Util.connexionAvailable(cm)) {
			TextView txtMsgs = (TextView)findViewById(R.id.txtMessages);
			String locale = getBaseContext().getResources().getConfiguration().locale.getCountry();
			txtMsgs.setText(Util.getMessage(cm,locale));
		}
		
		final Button btnclickme = (Button)findViewById(R.id.bNewGame);

		btnclickme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
            	Bundle globalVariables = new Bundle();
            	int pos = spinner.getSelectedItemPosition();
            	// Valid because the spinner adapter was built from values() in the same order.
            	GameType gt = GameType.values()[pos];
            	switch (gt) {
            		case SOLO:
            			Util.trackPageView(SummaryActivity.this,GameType.SOLO.toString());
            			globalVariables.putString("gameType", GameType.SOLO.toString());
	            		Intent intent = new Intent(SummaryActivity.this, VideoPokerBattleGame.class);
	            		intent.putExtras(globalVariables);
	            		startActivity(intent);
	                    finish();
	                    break;
            		case PC:
            			globalVariables.putString("gameType", GameType.PC.toString());
            			Util.trackPageView(SummaryActivity.this,GameType.PC.toString());
	            		Intent intent2 = new Intent(SummaryActivity.this, VideoPokerBattleGame.class);
	            		intent2.putExtras(globalVariables);
	            		startActivity(intent2);
	                    finish();
	                    break;
            		case ONLINE:
            			searchOnlineOpponent();
            			break;
					default:
						Util.showToast(getBaseContext(), "Coming soon...");
						break;
            	}
            	// Reached after ONLINE and the default branch; SOLO and PC finish the activity
            	// first.
            	btnclickme.setClickable(true);
            }
		});
	}
	

	private boolean connexionAvailable() {
        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        return Util.connexionAvailable(cm);

    }
	
	private String getPlayerName() {
	    String player = settings.getString("Name", "Popol");
		return player;
	}

	private void searchOnlineOpponent() {
		// Max is 6 but the loop advances progress only to 5, so the bar never fills while
		// searching.
		mProgressDialog = new ProgressDialog(SummaryActivity.this);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setTitle("Please wait");
		mProgressDialog.setMessage(getString(R.string.summary_stand_online_player));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setProgress(0);
		mProgressDialog.setMax(6);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(true);
		// Cancelling the dialog, including a touch outside it, interrupts the search thread.
		mProgressDialog.setOnCancelListener(new CancelTaskOnCancelListener());
		mProgressDialog.show();
		dialogSearchOnline = new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 1;
				Message msg;
				opponantName = "";
				// Stops after five tries, on a found name, or when the thread's interrupt flag is
				// set; interrupted() also clears that flag.
				while (i<=5 && opponantName.equals("") && !Thread.interrupted()){ 
					mProgressDialog.setProgress(i);
					// First reads VPB_<own id>; an empty value or "TO_DELETE" means nobody has
					// claimed this player yet, so the waiting slot is tried.
					if((opponantName = someoneFoundMeFirst()).equals("") || opponantName.equals("TO_DELETE")) {
						opponantName = findPlayer();
					}
						try {
							// Waits between polls only while Wi-Fi is connected or connecting;
							// otherwise polls follow one another at once.
							if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
								Thread.sleep(1000);
							}
						} catch (InterruptedException e) {
							//Thread Interrupted
							i = 10;
						}
					i++;
				}
					// An empty name after the loop yields NO_PLAYER; any other value yields
					// FOUND_PLAYER.
					msg = (opponantName.equals("")? mHandler.obtainMessage(NO_PLAYER, "No online player found, try again") : mHandler.obtainMessage(FOUND_PLAYER, "Online player found! Game is starting"));
				mHandler.sendMessage(msg);
				
			}
		});
		dialogSearchOnline.start();
	}
	private class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			dialogSearchOnline.interrupt();
		}
	}
	private String someoneFoundMeFirst() {
		String Key = "VPB_" + getPlayerUniqueID();
		return WebDataAccess.getData(Key);
	}
	private String getPlayerUniqueID() {
		return playerUniqueID;
	}
	/**
	 * Three cases: an empty slot means this player registers as waiting and gets ""; another id
	 * means that player is taken as opponent; this player's own id means it is still waiting and
	 * gets "".
	 */
	private String findPlayer() {
		//pair with the waiting player, or register as the waiting one
		String opponant = null;
		String waitingPlayer = WebDataAccess.getData("VPB_PLAYER_WAITING");
		if(waitingPlayer.equals("")) {
			opponant = "";
			WebDataAccess.storeValue("VPB_PLAYER_WAITING",getPlayerUniqueID());
		} else if(!waitingPlayer.equals(getPlayerUniqueID())) {
			//my opponent!
			opponant = waitingPlayer;

			//delete waiting player!
			WebDataAccess.storeValue("VPB_PLAYER_WAITING","");
			
			// Written under the opponent's key so its someoneFoundMeFirst() returns this player's
			// id.
			WebDataAccess.storeValue("VPB_" + opponant,getPlayerUniqueID());
			// Resets the per-player ATT, SCORE and PING keys for both sides, with ping starting at
			// "0".
			WebDataAccess.storeValue("VPB_ATT_" + getPlayerUniqueID(),"");
			WebDataAccess.storeValue("VPB_ATT_" + opponant,"");
			WebDataAccess.storeValue("VPB_SCORE_" + getPlayerUniqueID(),"");
			WebDataAccess.storeValue("VPB_SCORE_" + opponant,"");
			WebDataAccess.storeValue("VPB_PING_" + getPlayerUniqueID(),"0");
			WebDataAccess.storeValue("VPB_PING_" + opponant,"0");

		} else {
			opponant = "";
		}
		return opponant;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.layout.options_menu_summary, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unmatched items return false so the framework handles them.
		switch (item.getItemId())
		{
			case R.id.item02: 
				Log.d(TAG,"menuPrefs");
				startActivity(new Intent(this, PreferencesActivity.class));
				return true;
			case R.id.item03:
				Log.d(TAG,"menuHelp");
				startActivity(new Intent(this, RulesVPBActivity.class));
				return true;
			case R.id.item04:
				Log.d(TAG,"menuQuit");
				finish();
				return true;
		}
		return false;
	}


	public void onClickTextview(View v)
	{
		Intent intent = new Intent(this, RulesActivity.class);
		startActivity(intent);
	}
	
	public void onClickTextviewVpb(View v)
	{
		Intent intent = new Intent(this, RulesVPBActivity.class);
		startActivity(intent);
	}
	
	public void onClickTextviewBestScore(View v)
	{
		Intent intent = new Intent(this, BestScoreActivity.class);
		startActivity(intent);
	}

	@Override 
	  public void onConfigurationChanged(Configuration newConfig) { 
	    super.onConfigurationChanged(newConfig); 
	  }
	 

}
