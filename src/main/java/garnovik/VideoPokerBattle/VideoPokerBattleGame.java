/*
 * Runs one poker battle screen. The player bets, is dealt five cards, taps the cards to keep,
 * draws, and is paid by the evaluated combination, while an opponent's stack is tracked and
 * attacks cost money on both sides. Against the computer, the IA runnable ticks each second and
 * from time to time makes IAHandler simulate an opponent hand and maybe an attack. Online,
 * OnlineOpponant polls WebDataAccess keys for score, ping and attacks while TimerUp ticks. The
 * background threads post Messages to handlers created with the activity, and those handlers
 * change points, opponentStack and the display; each move restarts a deadline that timerHandler
 * counts down, charging a penalty and drawing automatically on timeout.
 */
package garnovik.VideoPokerBattle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import garnovik.VideoPokerBattle.datastorage.WebDataAccess;
import garnovik.poker.evaluator.Card;
import garnovik.poker.evaluator.Hand;
import garnovik.poker.evaluator.data.Combinaison;

public class VideoPokerBattleGame  extends Activity{

	/**
	 * Message what codes handled by mHandler; ATTACK carries the attack type order in arg1, and
	 * BET carries the computer's last stake.
	 */
	protected static final int ATTACK = 0;
	protected static final int BET = 2;
	public static final int WIN = 1;
	private static final boolean DEBUG = false;
	private static final String TAG = "VideoPokerBattle";
	
	public static final String KEY_TO_DELETE = "TO_DELETE";
	/**
	 * Cap used by addCarteNonClickable; it increments while the count is at most 3, so up to 4 of
	 * the 5 cards can be frozen.
	 */
	protected static final int MAXCARDLESS = 3;
	private int points = 0;
	/**
	 * Number of frozen cards; they are always the leftmost positions, see getDisableCard.
	 */
	private int nbCarteNonClickable = 0;
	/**
	 * Seconds counted by the IA thread; at 5 it triggers one computer move and resets. IAHandler
	 * adds 2 at level 1 and 1 at level 2, so those levels move more often.
	 */
	private int secondPassed = 0;

	public static int roundEnd = 2;
	/**
	 * Deadline for the player's next action; playerAct sets it to now plus timeToAct seconds.
	 */
	private Date datePlayerAct = new Date();
	/**
	 * Seconds allowed per action; attacks change it by attackTime, and a change only takes effect
	 * at the next playerAct.
	 */
	private int timeToAct = 16;
	private int timeRemain = timeToAct;
	private int attackTime=5;
	private int round = 0;
	private Game game = null;
	private ArrayList<Card> playerCards = null;
	public SharedPreferences settings;

	/**
	 * Replaced in onCreate by the intent extras, which hold gameType and, online, both unique IDs
	 * used as key suffixes.
	 */
	Bundle globalVariables = new Bundle();
	private GameType gameType = GameType.SOLO;
	private int opponentStack = 0;
	/**
	 * Log of attacks shown by displayLastAttack, trimmed there to the last five.
	 */
	private ArrayList<String> listAttack = null;
	/**
	 * twoDrawAttack records a bought TWO_DRAW; twoDrawEnd is true when the next draw on a dealt
	 * hand is the scoring one. resetGame copies the first into the second.
	 */
	private boolean twoDrawAttack;
	private boolean twoDrawEnd;
	Thread myRefreshThread = null;
	Thread myTimerThread = null;
	/**
	 * Time a pause began; it is kept after resuming so that timerHandler can shift the deadline
	 * once, and then it is cleared.
	 */
	private Date datePause;
	private boolean pause;
	/**
	 * 1 means the next displayListAttack call shows the list, and 0 means it hides it.
	 */
	private int attackListVisibility;
	private Spinner spinnerAttack;
	/**
	 * Latest stake of the computer opponent, received as a BET message and shown above the attack
	 * log.
	 */
	private int lastIABet;
	public static final String PREFS_NAME = "vpbPrefs";
	public static final String TOAST = "toast";
	
	/**
	 * Message what codes for IAHandler and timerHandler, kept apart from the mHandler codes.
	 */
	protected static final int SECONDPASSEDIDENTIFIER = 4919;
	protected static final int TIMEIDENTIFIER = 4920;

	
	

	/**
	 * Runs once per tick. After a resume it moves the deadline so that the time left at the pause
	 * is restored: if the deadline was 10 s past the pause start, it becomes 10 s after now. It
	 * then shows the seconds part of the remaining interval and, when that is not positive,
	 * charges the time penalty and plays the draw for the player.
	 */
	Handler timerHandler = new Handler(){

		        public void handleMessage(Message msg) {

		            if(msg.what == TIMEIDENTIFIER){

						Date d = null;
						Date maDateAvecFormat = new Date();
						if(datePause != null && !isPause() )
						{
							d = new Date(datePlayerAct.getTime() - datePause.getTime());
							datePlayerAct = (Date) maDateAvecFormat.clone();
							datePlayerAct = new Date(datePlayerAct.getTime() + d.getTime());
							datePause = null;
						}
						
						d = new Date(datePlayerAct.getTime() - maDateAvecFormat.getTime() );
						timeRemain = d.getSeconds();
						displayInfo();
						if(timeRemain<=0)
						{
							// playerAct(true) restarts the deadline and calls gamePlayDraw, which
							// deals, draws or scores depending on the state of the hand.
							points -= (getTimePenalities());
							playerAct(true);
						}
		            }

		        }
	};
	
	/**
	 * Applies opponent events. Each attack branch returns after updating the log, so the trailing
	 * displayLastAttack runs only for WIN and BET. WIN stops the background threads and ends the
	 * game as a win.
	 */
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Log.i("Handler", "Receive ATTACK" + msg.what + ":"+ msg.arg1);

            switch (msg.what) {
                case ATTACK:
                	// Index into AttackType.values(), so the sender's getOrder value must equal
                	// the enum position.
                	AttackType attackType = AttackType.values()[msg.arg1];
                	
                	switch (attackType) {
                    	case FREEZE_CARD:
                        	Log.i("Handler", "ATTACK: FREEZE_CARD");
                    		addCarteNonClickable();
                    		displayLastAttack();
                    		return;
                    	case TAKE_DOLLARS:
                    		Log.i("Handler", "ATTACK: TAKE_DOLLARS");
            				takeDollars();
            				displayLastAttack();
                    		return;

            			case REDUCE_TIME:
            		    	Log.i("Handler", "ATTACK: REDUCE_TIME");
                    		reduceTime();
                    		displayLastAttack();
                    		return;
                		default :
                			displayLastAttack();
                			return;
            		}
                case WIN :
                	opponentStack = 0;
                	// myRefreshThread is started in both PC and ONLINE modes, the only modes that
                	// send WIN.
                	myRefreshThread.interrupt();
                	if(myTimerThread != null)
                		{
                		myTimerThread.interrupt();
                		}
                	endGame(true);
                	break;
                case BET :
                	lastIABet = msg.arg1;
                	break;

            }
            displayLastAttack();
  
        }
    };


	
	/**
	 * Simulates one computer move. It rereads IA_LEVEL (default 1), picks a random index below
	 * 1000/level into Combinaison.values(), and credits that combination's payout for a stake of 1
	 * to 10, minus the stake. Indices outside 2 to length-2 score as HIGHCARD, which pays 0, so
	 * most rolls lose the stake; a higher level narrows the range and makes real combinations
	 * likelier. Example: TRIPS with stake 4 adds 3*4+4 and removes 4, a net gain of 12.
	 */
	Handler IAHandler = new Handler(){

        public void handleMessage(Message msg) {

            if(msg.what == SECONDPASSEDIDENTIFIER){
            	
            	settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            	
        		int level= Integer.parseInt(settings.getString("IA_LEVEL", "1"));
        		
        		
        		if(level == 1)
				{
					// Pushes the IA counter ahead so the next move comes sooner; level 3 adds
					// nothing.
					secondPassed = secondPassed +2;
				}
        		else if(level == 2)
        		{
        			secondPassed = secondPassed +1;
        		}
        		
                Combinaison[] combinaisons = Combinaison.values();
            	
        		Double r = new Double(Math.random()*(1000/level));

        		int combinaisonName = r.intValue();
        		
        		Double rMise = new Double(Math.random()*10);
        		int mise = rMise.intValue()+1;

        		if(combinaisonName < combinaisons.length-1 && combinaisonName > 1 )
                {
        			Combinaison combi = combinaisons[combinaisonName];
        			// givePoints reads playerCards for PAIR and STRAIGHT_FLUSH, so those payouts
        			// depend on the player's current hand. In the STRAIGHT_FLUSH case, the sort
        			// reorders that hand.
        			opponentStack += givePoints(combi,mise);
        			
                }
				else
				{
						opponentStack += givePoints(Combinaison.HIGHCARD, mise);
				}
				
				opponentStack -= mise;
				Message m = new Message();
    			m.what = BET;
    			m.arg1 = mise;
    			mHandler.sendMessage(m);
				
				
				
				// Attacks only when the stack is above 500, or above 200 on a low roll below 50.
				if( (opponentStack > 500) || (r < 50 && opponentStack > 200) )
				{
					Message attackMessage = new Message();
					attackMessage.what = ATTACK;
					Double DAttack = new Double(0);
					// The index is Math.round of a random value. Level 1 gives 0 to 4 and level 2
					// gives 0 to 3; level 3 folds [2,3) into [1,2) and so gives 0 to 2, and any
					// other level always gives 0 (FREEZE_CARD). Indices follow the order of
					// getAttacks.
					if(level == 1)
					{
						DAttack = new Double(Math.random()*(4.));
					}
					else if(level == 2)
	        		{
						DAttack = new Double(Math.random()*(3.));
					}
					else if(level == 3)
	        		{
						DAttack = new Double(Math.random()*(3.));
						if(DAttack.intValue() == 2)
						{
							DAttack = DAttack-1;
						}
					}
					
					int i = Math.round(DAttack.floatValue());
					Attack chosenAttack = getAttacks().get(i);
					attackMessage.arg1 = chosenAttack.getType().getOrder();
    				// The computer pays a third of the TAKE_DOLLARS price (150/3 = 50) and the
    				// full price for the other attacks.
    				if(chosenAttack.getType()==AttackType.TAKE_DOLLARS)
    				{
    					opponentStack -= chosenAttack.getCoast()/3;
    				}
    				else
    				{
    					opponentStack -= chosenAttack.getCoast();
    				}
					// BUY_CARD and INCREASE_TIME are paid for but never sent, as their isToSend
					// flag is false.
					if(chosenAttack.isToSend())
	    				{
	    					mHandler.sendMessage(attackMessage);
	    				}
				}				
				displayInfo();
            }

        }
	};
	
	/**
	 * Answer to the end-of-game dialog: Yes opens SummaryActivity and No does not; both finish
	 * this activity.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            	
            		Intent i = new Intent(VideoPokerBattleGame.this,SummaryActivity.class);
    				startActivity(i);
    				finish();
	        		
	            
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	        	finish();
	        	break;
	        }
	    }
	};

	
	/**
	 * Yes adds the player's score to the fetched best list, sorts it and republishes it; No does
	 * nothing.
	 */
	DialogInterface.OnClickListener dialogClickListenerBestScore = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
					ArrayList<Score> scores = Util.getBestScore(gameType.toString());
					String playerName = getPlayerName();
					// The list is never empty here, which parseBestScore relies on when it trims
					// the last separator.
					scores.add(new Score(points,playerName));
					Collections.sort(scores);
					parseBestScore(scores);

	        	break;
	        case DialogInterface.BUTTON_NEGATIVE:
	        	break;
	        }
	    }
	};
	
	/**
	 * The neutral button of the pause dialog calls pause() again, which toggles the flag back off.
	 */
	DialogInterface.OnClickListener dialogClickListenerPause = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_NEUTRAL:
	        	VideoPokerBattleGame.this.pause();
	        	break;
	        case DialogInterface.BUTTON_POSITIVE:
	        	break;
	        }
	    }
	};
	
	/**
	 * Synchronized because the IA and TimerUp threads read the flag while the main thread changes
	 * it.
	 */
	private synchronized boolean isPause() {
           return pause;
        }
	
	private synchronized void setPause(boolean b) {
           pause = b;
        }
	
    /**
     * Reads the game type and stacks from the intent and preferences, starts the opponent threads
     * for the mode, and wires the draw, attack and card buttons. The player starts with
     * INITIAL_STACK (default 1000), except online, where both sides start at 1000.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        globalVariables = this.getIntent().getExtras();
        settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        listAttack = new ArrayList<String>();
        game = new Game();
        gameType = game.getGameType(globalVariables.getString("gameType"));
        Util.trackPageView(this,gameType.toString() );
        points = Integer.parseInt(settings.getString("INITIAL_STACK", "1000")); 
        twoDrawAttack = false;
        twoDrawEnd = true;
        setPause(false);
        
        // 0 = attack list hidden, 1 = attack list shown
        attackListVisibility = 0;
        // Starting value for the toggle; displayListAttack applies it and then flips it.
        if(settings.getBoolean("DISP_LAST_ATTACK",true))
        {
        	attackListVisibility = 1;
        }

        switch (gameType) {
        	case SOLO:
        		LinearLayout opponant = (LinearLayout)findViewById(R.id.attacksList);
            	opponant.setVisibility(View.INVISIBLE);	
        		break;
        	case PC:
        		setVisibilityOpponent(true);
        		displayListAttack();
        		
                // The computer starts with the same stack as the player.
                opponentStack =  Integer.parseInt(settings.getString("INITIAL_STACK", "1000"));
        		initAttackDisplay();
  
                myRefreshThread = new Thread ( new IA());
                myRefreshThread.start();
                // Starts the first deadline; for PC the IA thread also sends the timer ticks, so
                // no TimerUp thread is started.
                playerAct(false);
                	
        		break;
        	case ONLINE:
        		setVisibilityOpponent(true);
        		points = opponentStack = getInitialStack();
        		initAttackDisplay();
        		displayListAttack();
        		
        		datePlayerAct =  new Date();
                
                myRefreshThread = new Thread ( new OnlineOpponant());
                myRefreshThread.start();
                // Online the ticks come from a separate TimerUp thread, as OnlineOpponant does not
                // send them.
                myTimerThread = new Thread ( new TimerUp());
                myTimerThread.start();
                break;
        	default :
        		new Exception("Game Type non existant");
        }
        
        playerCards = new ArrayList<Card>();
        displayInfo();
 

        Button btnclickme = ( Button )findViewById( R.id.bDraw );

        btnclickme.setOnClickListener( new View.OnClickListener()
        {

            public void onClick( View v )
                {
        			gamePlayDraw();
                }

          });
        
        btnclickme = ( Button )findViewById( R.id.bAttack );

        btnclickme.setOnClickListener( new View.OnClickListener()
        {

            public void onClick( View v )
                {
        			// The spinner position is used as an index into getAttacks, which fed the
        			// spinner's adapter in the same order.
        			attack(spinnerAttack.getSelectedItemPosition());
                }

          });

        // Card views are found by name, ImageView00 to ImageView04. A tap toggles the card's keep
        // flag and redraws the hand. The views start unclickable until displayPlayerCards enables
        // the unfrozen ones.
        for(int i = 0 ; i< 5 ; i++ )
	        {
	        	int idImage =  this.getResources().getIdentifier("ImageView0" + i ,"id","garnovik.VideoPokerBattle");
	        	ImageView iv = (ImageView) findViewById(idImage);
	        	final int cardIndex = i;
	            iv.setOnClickListener( new View.OnClickListener()
	                {

	                    public void onClick( View v )
	                        {
	                    		if(playerCards.size()!=0)
	                    		{
	                    			Card card = playerCards.get(cardIndex);
	            					card.setClick(!card.isClick());
	            					displayPlayerCards();
	                    		}

	                        }

	                  });
	            iv.setClickable(false);
	        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Restarts the action deadline at now plus timeToAct seconds; with isGamePlay it also plays
     * the draw, as happens on timeout.
     */
    private void playerAct(boolean isGamePlay)
        {
            Calendar cal = Calendar.getInstance();

    		datePlayerAct =  new Date();
            cal.setTime(datePlayerAct);
            cal.add(Calendar.SECOND, timeToAct);
            datePlayerAct = cal.getTime();
    		if(isGamePlay)
    		{
	        	gamePlayDraw();
    		}            
        }

	/**
	 * Fills the attack spinner from getAttacks, so spinner positions match list indices.
	 */
	private void initAttackDisplay() {
		LinearLayout opponant = (LinearLayout)findViewById(R.id.attacksList);
    	opponant.setVisibility(1);
    	
		spinnerAttack = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<Attack> adapter = new ArrayAdapter<Attack>(this,android.R.layout.simple_spinner_item, getAttacks());
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spinnerAttack.setAdapter(adapter);
	}

	/**
	 * Takes the chosen attack's price from points with no balance check; a negative balance ends
	 * the game at the next draw. BUY_CARD, INCREASE_TIME and TWO_DRAW act on this side, and the
	 * others go to the opponent. Also restarts the deadline.
	 */
	public void attack(int pos)
    {
		playerAct(false);
		ArrayList<Attack> allAttack = getAttacks();
		Attack att = allAttack.get(pos);
		listAttack.add(getPlayerName() + " : " + att.toString());
		points -= att.getCoast();
		switch(att.getType())
		{
			case FREEZE_CARD:
				freezeCardOfOpponent();
				break;
			case TAKE_DOLLARS:
				takeDollarsOfOpponent();
			break;
			case BUY_CARD:
				removeCarteNonClickable();
				break;
			case REDUCE_TIME:
				reduceTimeOfOpponent();
				break;
			case INCREASE_TIME:
				increaseTime();
				break;
			case TWO_DRAW:
				twoDraw();
				break;
		}
		displayLastAttack();
    }
	/**
	 * Takes effect at the next resetGame, so the extra draw belongs to the hand dealt after the
	 * current one is scored.
	 */
	private void twoDraw() {
		twoDrawAttack = true;
	}


	private void setVisibilityOpponent (boolean b)
	{
		LinearLayout ll = (LinearLayout)findViewById(R.id.opponent);
		if(b)
		{
			ll.setVisibility(1);
		}
		else
		{
			ll.setVisibility(0);
		}
		
	}
	void showToast(Context context, CharSequence msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
    }
 
 
    /**
     * A state machine keyed on playerCards: an empty hand means deal, otherwise draw, and after
     * the scoring draw the hand is reset. A negative balance ends the game first. A bet above the
     * stack, or equal to it, is refused with a toast, so a stake always leaves at least 1.
     */
    private void gamePlayDraw()
    {
    	playerAct(false);
    	if(points < 0)
    	{
    		if(myRefreshThread != null)
            {
            	myRefreshThread.interrupt();
            }
    		if(myTimerThread != null)
    		{
    			myTimerThread.interrupt();
    		}
    		points = 0;
    		displayInfo();
    		endGame(false);
    		
    	}
    	else if(playerCards.size() == 0 && points-Integer.parseInt(getBet()) < 0)
    	{
    		showToast( getBaseContext(), getResources().getString(R.string.infoNoEnoughMoney));
    	}
        else if(playerCards.size() == 0 && points - Integer.parseInt(getBet()) == 0)
        {
        	showToast( getBaseContext(), "tutut");
        }
        else
        {
        	if(playerCards.size() == 0 )
            {
            	
            	for( int i = 0 ; i < 5; i++)
            	{
            		playerCards.add(game.giveMeACard());
            	}

            	// The bet is taken at deal time and the bet field is locked, so the later payout
            	// reads the same value.
            	points -= Integer.parseInt(getBet());
            	displayInfo();
            	disableBet();
            	displayPlayerCards();
            	
    		}
    		else
    		{

	        	for( int i = 0 ; i < 5 ; i++)
	        	{
	        		Card c = playerCards.get(i);
	        		// Cards not marked as kept are replaced from the same Game deck.
	        		if(!checkCardKeep(c))
	        		{
	        			playerCards.set(i, game.giveMeACard());
	        		}
	        			
	        	}
	        	if(twoDrawEnd)
	        	{
	        		Combinaison c = checkCombinaison();
	            	// The payout includes the stake back: a bet of 10 with FULLHOUSE gives 9*10+10
	            	// = 100, shown as a net 90$. A payout of 0 shows NOTHING.
	            	int pointWin = givePoints(c, Integer.parseInt(getBet()));
	            	points += pointWin;
	            	if(pointWin <= 0 || pointWin == Integer.parseInt(getBet()))
	            	{	

	            		((TextView) findViewById(R.id.combinaison)).setText(R.string.NOTHING);
	            		displayInfo();
	                	displayPlayerCards();
            		}
	            	else
	            	{
	            		displayCombinaisonCards(c);
	            		displayInfo(c,pointWin);
	            	}
	            	resetGame();
	        	}
	        	else
	        	{
	        		displayInfo();
                	displayPlayerCards();
	        		twoDrawEnd = true;
	        	}
	        	
        	}

        	round++;
        }
    }

    /**
     * Draws the cards that the Hand evaluator flagged as winning with the c prefix, and locks all
     * card views until the next deal.
     */
    private void displayCombinaisonCards(Combinaison c)
    {
        int i = 0;
        for( Card card : playerCards)
        	{
        		int idImage =  this.getResources().getIdentifier("ImageView0" + i ,"id","garnovik.VideoPokerBattle");
            	ImageView iv = (ImageView) findViewById(idImage);
            	iv.setClickable(false);
            	
            	String s = "";
            	if(card.isWinningCard() > 0)
        		{
            		s = "c";
        		}
            	
            	// Drawable names are the prefix plus the card name, reversed and lowercased.
            	int cardId = this.getResources().getIdentifier(s+reverseIt(card.getCardName()).toLowerCase(),"drawable","garnovik.VideoPokerBattle");
            	iv.setImageResource(cardId);
        		i++;
        	}
    	
    }
    /**
     * Starts a fresh deck and an empty hand and reopens the bet field; a pending TWO_DRAW becomes
     * the next hand's two-draw mode.
     */
    private void resetGame()
    {
    	game = new Game();
        round = 0;
        twoDrawEnd=!twoDrawAttack;
        twoDrawAttack = false;
    	
    	playerCards = new ArrayList<Card>();
    	enableBet();
    }
    
    /**
     * Offers to publish the score when a connection is available in PC or ONLINE mode and the
     * player beats the last entry of the best list, then shows the win or loss dialog. Online it
     * also marks all shared keys for deletion, which ends the opponent's poller.
     */
    private void endGame(boolean Win)
    {
    	displayInfo();
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	ConnectivityManager cm =  (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if(Util.connexionAvailable(cm) && (gameType.equals(GameType.PC)||gameType.equals(GameType.ONLINE)))
		{

			ArrayList<Score> scores = Util.getBestScore(gameType.toString());
			
			if(scores.size() > 0 )
			{
				// Only the last entry of the fetched list is compared.
				Score badest = scores.get(scores.size()-1);
				if(badest.getScore() < points)
				{
		    		String dialogQuestion = getResources().getString(R.string.sendScore);
		    		builder.setMessage(dialogQuestion)
							.setPositiveButton("Yes", dialogClickListenerBestScore)
							.setNegativeButton("No", dialogClickListenerBestScore)
							.show();
				}
				
			}
		}
		
		if(gameType.equals(GameType.ONLINE))
		{
			resetOnlineKeys();
		}
    	
    	
    	String textEndGame = getResources().getString(R.string.gameLoose);
    	if(Win)textEndGame = getResources().getString(R.string.gameWin);
    	
		
		builder.setMessage(textEndGame)
		.setPositiveButton("Yes", dialogClickListener)
		.setNegativeButton("No", dialogClickListener).show();
		
		


    	
    	
    }
    
    /**
     * Writes the TO_DELETE marker to the attack, score, ping and name keys of both players;
     * OnlineOpponant reads a marked score as 0 and a marked ping as 0.
     */
    private void resetOnlineKeys()
    {
    	String opponantUniqueID = globalVariables.getString("opponantUniqueID");
		String playerUniqueID = globalVariables.getString("playerUniqueID");
		WebDataAccess.storeValue("VPB_ATT_"+playerUniqueID, KEY_TO_DELETE);
		WebDataAccess.storeValue("VPB_ATT_"+opponantUniqueID, KEY_TO_DELETE);
		WebDataAccess.storeValue("VPB_SCORE_"+playerUniqueID, KEY_TO_DELETE);
		WebDataAccess.storeValue("VPB_SCORE_"+opponantUniqueID, KEY_TO_DELETE);
		WebDataAccess.storeValue("VPB_PING_"+playerUniqueID, KEY_TO_DELETE);
		WebDataAccess.storeValue("VPB_PING_"+opponantUniqueID, KEY_TO_DELETE);
		WebDataAccess.storeValue("VPB_NAME_"+playerUniqueID, KEY_TO_DELETE);
		WebDataAccess.storeValue("VPB_NAME_"+opponantUniqueID, KEY_TO_DELETE);
    }

	/**
	 * | and : are replaced by spaces because parseBestScore uses them as separators.
	 */
	private String getPlayerName() {
		return settings.getString("NAME", "Jean Dupont").replaceAll("\\|", " ").replaceAll(":", " ");
	}


	/**
	 * Serialises the scores as name:score pairs joined by |; two scores give "A:900|B:700". It
	 * needs at least one score, since the final separator is cut off.
	 */
	private void parseBestScore(ArrayList<Score> scores)
	{
		String parsedScores = "";
		for (Score s : scores) {
			parsedScores += s.getName()+":"+s.getScore()+"|";
		}
		
		parsedScores = parsedScores.substring(0, parsedScores.length()-1 );
		
		
		WebDataAccess.storeValue("VPB_BEST_SCORE_"+gameType.toString(), parsedScores);
		
	}
    
    /**
     * A SOLO game with an initial stack of 500 goes through endGame; otherwise the threads are
     * stopped and the screen is closed.
     */
    private void exit()
    {
    	if( ( gameType== GameType.SOLO ) && getInitialStack() == 500)
		{
    		endGame(false);
		}
		else
		{
			if(myRefreshThread != null)
			{
				myRefreshThread.interrupt();
			}
			if(myTimerThread != null)
			{
				myTimerThread.interrupt();
			}
			finish();	
		}
    	
    }
    

	/**
	 * ONLINE always uses 1000; the other types read INITIAL_STACK with 500 as the fallback.
	 */
	int getInitialStack() {
		int i;
		switch(gameType)
		{
		case SOLO:
			i = Integer.parseInt(settings.getString("INITIAL_STACK", "500"));
			break;
		case PC:
			i = Integer.parseInt(settings.getString("INITIAL_STACK", "500"));
			break;
		case ONLINE:
			i = 1000;
			break;
		default:
			i = Integer.parseInt(settings.getString("INITIAL_STACK", "500"));
		}
		return i;
	}

	private void newGame()
    {
		newGame(false);
    }
	/**
	 * With back set, the SOLO endGame path is skipped; the threads then stop and SummaryActivity
	 * replaces this screen.
	 */
	private void newGame(boolean back)
    {
		if( !back  && ( gameType== GameType.SOLO ) && getInitialStack() == 500)
		{
			endGame(false);
			return;
		}
		if(myRefreshThread != null)myRefreshThread.interrupt();
		if(myTimerThread != null)myTimerThread.interrupt();
		Intent i = new Intent(this,SummaryActivity.class);
		startActivity(i);
		finish();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Online the shared keys are marked first, so the opponent sees the game end.
			if(gameType.equals(GameType.ONLINE)) resetOnlineKeys();
			newGame(true);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Locks the bet while a hand is in play, switches the button label to draw and clears the
	 * combination text.
	 */
	private void disableBet()
	{
		EditText et = (EditText) findViewById(R.id.bet);
		et.setEnabled(false);
		Button bDraw = (Button) findViewById(R.id.bDraw);
		bDraw.setText((R.string.bDrawLabel));
		
		((TextView) findViewById(R.id.combinaison)).setText("");
	}
	
	private void enableBet()
	{
		EditText et = (EditText) findViewById(R.id.bet);
		et.setEnabled(true);
		Button bDraw = (Button) findViewById(R.id.bDraw);
		bDraw.setText((R.string.bBetLabel));
	}
	
	/**
	 * The keep flag, which a tap on the card toggles.
	 */
	private boolean checkCardKeep(Card card)
	{
		return card.isClick();
	}
	
	private void displayInfo()
	{
		displayInfo(null,0);
	}

	/**
	 * With a combination, shows its localised name (a string resource named after the enum) and
	 * the net win, pointWin minus the bet. The opponent's stack and the time left are shown only
	 * outside SOLO mode.
	 */
	public void displayInfo(Combinaison c, int pointWin)
	{
		TextView combi = (TextView) findViewById(R.id.combinaison);
		if(c != null)
		{
			  int cardId =  this.getResources().getIdentifier(c.toString(),"string","garnovik.VideoPokerBattle");
			  	int i = pointWin-Integer.parseInt(getBet());
		    	

			  	combi.setText(getResources().getString(cardId) + " : " + i + "$");

			}
			TextView tv = (TextView) findViewById(R.id.points);
			tv.setText(points + "$");
			if(!gameType.equals(GameType.SOLO))
			{
				TextView opponentPointTv = (TextView) findViewById(R.id.opponentPoints);
				opponentPointTv.setText(opponentStack + "$");
				TextView timeTv = (TextView) findViewById(R.id.time);
				String txt = getResources().getString(R.string.timeRemain);
				// The timeRemain string uses {0} as its placeholder.
				timeTv.setText(txt.replace("{0}",String.valueOf(timeRemain)));
			}
		}




	/**
	 * Returns the stake times the multiplier plus the stake, so a multiplier of -1 (HIGHCARD,
	 * other unlisted combinations, or a PAIR failing the rank test) returns 0. Example: a PAIR
	 * passing the test with stake 10 returns 20.
	 */
	private int givePoints(Combinaison c, int mise)
	{
		int multiplicator = -1;
		switch(c)
		{
			case STRAIGHT_FLUSH :
				// Sorts playerCards in place, since no copy is made; a rank of 13 on the first
				// card selects the 250 multiplier.
				ArrayList<Card> sortedCards = playerCards; 
				Collections.sort(sortedCards);
				if(sortedCards.get(0).getCardRank() == 13)
				{
					multiplicator = 250;
				}
				else
				{
					multiplicator = 50;
				}
			break;
			
			case QUAD :
				multiplicator = 25;
			break;
			case FULLHOUSE :
				multiplicator = 9;
			break;
			case FLUSH :
				multiplicator = 6;
			break;
			case STRAIGHT :
				multiplicator = 5;
			break;
			case TRIPS :
				multiplicator = 3;
			break;
			case DOUBLEPAIR :
				multiplicator = 2;
			break;
			case PAIR :
				ArrayList<Card> pcTp = new ArrayList<Card>(); 
				pcTp.addAll(playerCards);
				Collections.sort(pcTp);
				// A copy is sorted here, so the order of the hand is untouched; the pair pays only
				// when the first card's rank is at least 10.
				Card lowestCard = pcTp.get(0);
				if(lowestCard.getCardRank() >= 10)
				{
					multiplicator = 1;
				}
				
			break;
		
		}
		return multiplicator*mise+mise;
	}

	/**
	 * Callers parse the returned text with Integer.parseInt on each use.
	 */
	private String getBet()
	{
		EditText et = (EditText) findViewById(R.id.bet);
		// An empty bet field bets nothing.
		return et.getText().length() == 0 ? "0" : et.getText().toString();
	}
	
	/**
	 * Frozen positions show the u prefix and cannot be tapped; a kept card shows the c prefix,
	 * which replaces u.
	 */
	private void displayPlayerCards ()
	{
		int i =0;
		for( Card card : playerCards)
		{
    		int idImage =  this.getResources().getIdentifier("ImageView0" + i ,"id","garnovik.VideoPokerBattle");
        	ImageView iv = (ImageView) findViewById(idImage);
        	String s = "";
        	if(isCardClickable(i))
        	{
        		iv.setClickable(true);
        	}
        	else
        	{
        		iv.setClickable(false);
        		s = "u";
        	}
        	if(card.isClick())
        	{
        		s = "c";
        	}

        	int cardId = this.getResources().getIdentifier(s+reverseIt(card.getCardName()).toLowerCase(),"drawable","garnovik.VideoPokerBattle");
        	iv.setImageResource(cardId);
    		i++;
    	}
	}
	/**
	 * Position i is frozen when i+1 is in the list, that is when i is below nbCarteNonClickable;
	 * with 2 frozen cards, positions 0 and 1 are locked.
	 */
	private boolean isCardClickable (int i)
    {
    	ArrayList<Integer> disabledCard = getDisableCard();
    	return !disabledCard.contains(new Integer(i+1));
    }
    private ArrayList<Integer> getDisableCard()
	{
		ArrayList<Integer> disabledCard = new ArrayList<Integer>();

		for ( int i = 0 ; i<nbCarteNonClickable;i++)
		{
			disabledCard.add(new Integer(i+1));
		}
		return disabledCard;
	}
	/**
	 * Evaluates the hand from a space-separated list of card names and replaces playerCards with
	 * the evaluator's cards, whose winning flags displayCombinaisonCards uses.
	 */
	private Combinaison checkCombinaison()
	{
    	String playerCardsTmp = "";
    	for( Card c : playerCards )
    	{
    		playerCardsTmp += c.getCardName() + " "; 
    	}
	    	
    	Hand h = new Hand (playerCardsTmp);
    	Combinaison comb = h.getMaxCombinaison();
    	playerCards = h.getCards();
    	
		return comb;
	}
    
    /**
     * Returns the characters in reverse order, so "ab" becomes "ba".
     */
    public static String reverseIt(String source)
    {
        int len = source.length ();
        StringBuffer dest = new StringBuffer (len);

        for (int i = (len - 1); i >= 0; i--)
        dest.append(source.charAt (i));
        return dest.toString ();
    }

    /**
     * Penalty for a missed deadline, read from TIME_PENALITIES with 50 as the fallback.
     */
    private int getTimePenalities()
	{
        settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        String penalitie = settings.getString("TIME_PENALITIES", "50");
		
		return Integer.parseInt(penalitie);
	}
    /**
     * Builds a new list on each call. Its order must match AttackType.getOrder, since indices and
     * orders are used interchangeably. Prices are 100, 150, 100, 300, 600 and 1000, and only
     * FREEZE_CARD, TAKE_DOLLARS and REDUCE_TIME are flagged to be sent.
     */
    public ArrayList<Attack> getAttacks()
	{
		ArrayList<Attack> allAttack = new ArrayList<Attack>();
		Attack freezeAttack;
		int cardId = this.getResources().getIdentifier(AttackType.FREEZE_CARD.toString(),"string","garnovik.VideoPokerBattle");

		freezeAttack = new Attack(100,AttackType.FREEZE_CARD, getResources().getString(cardId),true);
		allAttack.add(freezeAttack);
		
		Attack takeDollarsAttack;
		cardId = this.getResources().getIdentifier(AttackType.TAKE_DOLLARS.toString(),"string","garnovik.VideoPokerBattle");

		takeDollarsAttack = new Attack(150,AttackType.TAKE_DOLLARS, getResources().getString(cardId),true);
		allAttack.add(takeDollarsAttack);
		
		Attack buyCardAttack;
		cardId = this.getResources().getIdentifier(AttackType.BUY_CARD.toString(),"string","garnovik.VideoPokerBattle");

		buyCardAttack = new Attack(100,AttackType.BUY_CARD, getResources().getString(cardId),false);
		allAttack.add(buyCardAttack);

		Attack reduceTimeAttack;
		cardId = this.getResources().getIdentifier(AttackType.REDUCE_TIME.toString(),"string","garnovik.VideoPokerBattle");

		reduceTimeAttack = new Attack(300,AttackType.REDUCE_TIME, getResources().getString(cardId),true);
		allAttack.add(reduceTimeAttack);
		
		Attack increaseTimeAttack;
		cardId = this.getResources().getIdentifier(AttackType.INCREASE_TIME.toString(),"string","garnovik.VideoPokerBattle");

		increaseTimeAttack = new Attack(600,AttackType.INCREASE_TIME, getResources().getString(cardId),false);
		allAttack.add(increaseTimeAttack);
		
		Attack twoDrawAttackItem;
		cardId = this.getResources().getIdentifier(AttackType.TWO_DRAW.toString(),"string","garnovik.VideoPokerBattle");

		twoDrawAttackItem = new Attack(1000,AttackType.TWO_DRAW, getResources().getString(cardId),false);
		allAttack.add(twoDrawAttackItem);

		return allAttack;
	}
    /**
     * Incoming freeze: adds one frozen card while the count is at most MAXCARDLESS, and logs the
     * attack even when the cap is reached.
     */
    public void addCarteNonClickable()
		{
    		if(nbCarteNonClickable<=MAXCARDLESS)
    		{

            	nbCarteNonClickable++;
            	displayPlayerCards();
    		}
    		int cardId = this.getResources().getIdentifier(AttackType.FREEZE_CARD.toString(),"string","garnovik.VideoPokerBattle");
			String msgAttack = getResources().getString(cardId);
			listAttack.add(getOpponantName()+" : "+ msgAttack);			
		}

	/**
	 * The log labels opponent entries with the name of the game type.
	 */
	private String getOpponantName() {
		return gameType.toString();
	}

	/**
	 * An incoming TAKE_DOLLARS costs the player half the price, 150/2 = 75, while the attacker
	 * gains only a third.
	 */
	private void takeDollars()
		{
			ArrayList<Attack> att = getAttacks();
			Attack a = att.get(AttackType.TAKE_DOLLARS.getOrder());
			points -= (a.getCoast()/2);
			int cardId = this.getResources().getIdentifier(AttackType.TAKE_DOLLARS.toString(),"string","garnovik.VideoPokerBattle");
			String msgAttack = getResources().getString(cardId);
			listAttack.add(getOpponantName()+" : "+ msgAttack);
		}
	private void reduceTime() {
		reduceTimeToAct();
		int cardId = this.getResources().getIdentifier(AttackType.REDUCE_TIME.toString(),"string","garnovik.VideoPokerBattle");
		String msgAttack = getResources().getString(cardId);
		listAttack.add(getOpponantName()+" : "+ msgAttack);
	}
	/**
	 * Each incoming REDUCE_TIME removes 5 seconds while the limit is above 6: from 16 it goes to
	 * 11, then to 6, and then it stays there.
	 */
	private void reduceTimeToAct() {
		if(timeToAct > 6)
		{
			timeToAct = timeToAct - attackTime;
		}
	}

	
	    


	    
	    /**
	     * BUY_CARD unfreezes one card, down to none.
	     */
	    public void removeCarteNonClickable()
		{
	    		Log.i("Attack", "ATTACK: FREEZE_CARD:" + nbCarteNonClickable);
	    	if(nbCarteNonClickable > 0 )
	    	{
	        	nbCarteNonClickable--;
	        	displayPlayerCards();
	    	}
		}
	    
	    /**
	     * The player gains a third of the price, 50. Against PC the computer loses the same
	     * amount; online the TAKE_DOLLARS order goes to the opponent's attack key, and the
	     * opponent's client applies the loss.
	     */
	    private void takeDollarsOfOpponent()
		{
			ArrayList<Attack> att = getAttacks();
			Attack a = att.get(AttackType.TAKE_DOLLARS.getOrder());
			points += a.getCoast()/3;
			if(gameType == GameType.PC)
			{
				opponentStack -= a.getCoast()/3;
			}
			else if(gameType == GameType.ONLINE)
			{
				String opponantUniqueID = globalVariables.getString("opponantUniqueID");
				int takeD = AttackType.TAKE_DOLLARS.getOrder();
				WebDataAccess.storeValue("VPB_ATT_"+opponantUniqueID, Integer.toString(takeD));
			}
		}
	    
	    /**
	     * Against PC this has no effect beyond the price paid; online it posts the attack order to
	     * the opponent's key.
	     */
	    private void reduceTimeOfOpponent() {
	    	if(gameType == GameType.PC)
	    	{
	    		
	    	}
	    	else if(gameType == GameType.ONLINE)
	    	{
				String opponantUniqueID = globalVariables.getString("opponantUniqueID");
				int a = AttackType.REDUCE_TIME.getOrder();
				WebDataAccess.storeValue("VPB_ATT_"+opponantUniqueID, Integer.toString(a));
	    	}
		}

	
	    /**
	     * Against PC this has no effect beyond the price paid; online it posts the FREEZE_CARD
	     * order to the opponent's attack key.
	     */
	    private void freezeCardOfOpponent()
		{
			if(gameType == GameType.PC)
	    	{
	    		
	    	}
	    	else if(gameType == GameType.ONLINE)
	    	{
				String opponantUniqueID = globalVariables.getString("opponantUniqueID");
				int a = AttackType.FREEZE_CARD.getOrder();
				WebDataAccess.storeValue("VPB_ATT_"+opponantUniqueID, Integer.toString(a));
	    	}
		}
	    

	    /**
	     * Adds 5 seconds per purchase, with no upper bound.
	     */
	    private void increaseTime() {
	    	timeToAct = timeToAct + attackTime;
		}

	    
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.layout.options_menu, menu);
			return true;
		}

		/**
		 * item01 toggles the attack log, item02 leaves for the summary, item05 pauses, item03
		 * shows the coef_vpb text in a dimmed, blurred dialog, and item04 exits.
		 */
		@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case R.id.item01:
	            	displayListAttack();
	                return true;
	            case R.id.item02:
	            	newGame();
	                return true;
	            case R.id.item05:
	            	Log.d(TAG, "Pause:"+this.isPause());
	            	pause();
	            	return true;
	            case R.id.item03:
	            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    		builder.setMessage(R.string.coef_vpb);
		    		
		    		final AlertDialog pd = builder.show();
		    		
			    	WindowManager.LayoutParams lp = pd.getWindow().getAttributes();
			    	lp.dimAmount=0.5f;
			    	pd.getWindow().setAttributes(lp);
			    	pd.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			    	
			    	
	            	return true;
	            case R.id.item04:
	        		Log.d("VideoPokerBattle", "Menu Item 4");
	        		this.exit();
	        		return true;
	            default:
	                return false;
	        }
	    }

		/**
		 * Toggles the pause flag; on pausing it records the start time and shows a dialog whose
		 * button resumes. The ticking threads send no timer ticks while paused, and the first tick
		 * after resuming shifts the deadline.
		 */
		private void pause() {
			this.setPause(!isPause());
			if(isPause())
			{
				datePause = new Date();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.menuPause);
				final AlertDialog pd =builder.setNeutralButton(R.string.gameBreakBack, dialogClickListenerPause).show();
				
		    	WindowManager.LayoutParams lp = pd.getWindow().getAttributes();
		    	lp.dimAmount=0.4f;
		    	pd.getWindow().setAttributes(lp);
		    	pd.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			}

		}

		/**
		 * Applies the stored visibility and then flips it, so successive calls alternate between
		 * show and hide.
		 */
		private void displayListAttack() {
			LinearLayout ll = (LinearLayout)findViewById(R.id.llAttackList);
			if(getAttackListVisibility() == 0)
			{
				ll.setVisibility(View.INVISIBLE);
			}
			else
			{
				ll.setVisibility(View.VISIBLE);
			}
			
			if(attackListVisibility == 0)
			{
				attackListVisibility = 1;
			}
			else
			{
				attackListVisibility = 0;
			}
			
		}
		private int getAttackListVisibility() {
			return attackListVisibility;
		}
		/**
		 * Keeps only the five newest entries and prints them newest first, under a line with the
		 * computer's last stake; "..." stands for an empty log.
		 */
		private void displayLastAttack() {

			String list = "";
			while(listAttack.size() > 5)
			{			
				listAttack.remove(0);
			}
			
			for( String s : listAttack)
			{
				list = s + '\n'+list;
			}
			if(list.length()==0)list="...";
			list = getString(R.string.lastIABet).replace("{0}", lastIABet+"") + '\n'+list;
			TextView tv = (TextView) findViewById(R.id.txtAttackList);
			tv.setText(list);
		}
		/**
		 * Clock for computer mode. Each second it sends a timer tick, reports a win once the
		 * computer's stack is below 0, and asks IAHandler for a move whenever secondPassed reaches
		 * 5. Interrupting the thread ends the loop, even during the sleep, because the catch
		 * restores the flag.
		 */
		class IA implements Runnable {

	        public void run() {
	        	while(!Thread.currentThread().isInterrupted()){

					if(!isPause())
					{
				
		                try {
		                	
		                	Message m = new Message();
			    			m.what = TIMEIDENTIFIER;
			    			
			    			timerHandler.sendMessage(m);
		                	
		                	if(opponentStack < 0 )
		                	{
		                		m = new Message();
				    			m.what = WIN;
				    			mHandler.sendMessage(m);
		                	}
		                	if(secondPassed >= 5)
		                	{
		                		m = new Message();
		                		m.what = SECONDPASSEDIDENTIFIER;
		                		IAHandler.sendMessage(m);
		                	}
		                	if(secondPassed >=5)
	    					{
		                		secondPassed = 0;
	    					}
							Thread.sleep(1000);
							secondPassed = secondPassed+1;
		                } catch (InterruptedException e) {
		                    Thread.currentThread().interrupt();
		                }
					}
	        	}
	        }

	    }
		/**
		 * Online poller. Once per second it reads the opponent's score, publishes this player's
		 * points, exchanges ping counters and takes any pending attack, all through WebDataAccess
		 * keys suffixed with the two unique IDs.
		 */
		class OnlineOpponant implements Runnable {
			private static final int PING_TIME_MAX = 40;

			/**
			 * Returns the index if it is a number from 0 to size-1, else -1; "7" with 6 attacks
			 * gives -1.
			 */
			private int parseAttackIndex(String value, int size) {
				try {
					int index = Integer.parseInt(value);
					return (index >= 0 && index < size) ? index : -1;
				} catch (NumberFormatException e) {
					return -1;
				}
			}

			public void run() {
	        	while(!Thread.currentThread().isInterrupted()){
	        		try {
		                
	        			String opponantUniqueID = globalVariables.getString("opponantUniqueID");
		    			String playerUniqueID = globalVariables.getString("playerUniqueID");

		    			// An empty value means the opponent has not posted yet. A stack of zero or
		    			// less, or the delete marker, ends the game and this poller: it is a win
		    			// unless this side has lost already (stopped by its loss, or below 0).
		    			String opponentStackStr = WebDataAccess.getData("VPB_SCORE_"+opponantUniqueID);
		    			if(!opponentStackStr.equals(""))
		    			{
		    				if(!opponentStackStr.equals(KEY_TO_DELETE))
		    					opponentStack = Integer.parseInt(opponentStackStr);
		    				else
		    					opponentStack = 0;
		    				if(opponentStack <= 0)
		    				{
		    					if(points >= 0 && !Thread.currentThread().isInterrupted())
		    					{
		    						Message m = new Message();
		    						m.what = WIN;
		    						mHandler.sendMessage(m);
		    					}
		    					return;
		    				}
		    			}
		    			WebDataAccess.storeValue("VPB_SCORE_"+playerUniqueID, Integer.toString(points));
		    			
		    			// Each side increments the other's ping and resets its own to 0, so the
		    			// counter measures polls since the opponent last checked in. Once it
		    			// passes 40, that is after about 40 polls without a reset, this side wins.
		    			String  pingValue = WebDataAccess.getData("VPB_PING_"+opponantUniqueID);
		    			// A ping that the end of the game has reset (TO_DELETE) counts as 0.
		    			int tpTimeRemain = pingValue.matches("-?\\d+") ? Integer.parseInt(pingValue) : 0;
		    			tpTimeRemain++;
		    			if(tpTimeRemain > PING_TIME_MAX)
		    			{
		    				Message m = new Message();
			    			m.what = WIN;
			    			mHandler.sendMessage(m);		    				
			    			return;
		    			}
		    			
		    			WebDataAccess.storeValue("VPB_PING_"+opponantUniqueID, tpTimeRemain+"");
		    			WebDataAccess.storeValue("VPB_PING_"+playerUniqueID, "0");

		    			
		    			String attack = WebDataAccess.getData("VPB_ATT_"+playerUniqueID);
		    			
	    				
		    			
		    			if(!attack.equals(""))
		    			{
		    				// The attack key is cleared right after reading, so each attack is
		    				// applied only once; an empty key is left alone, so that an attack
		    				// stored meanwhile is not lost.
		    				WebDataAccess.storeValue("VPB_ATT_"+playerUniqueID, "");
		    				ArrayList<Attack> attacks =  getAttacks();
		    				int attackIndex = parseAttackIndex(attack, attacks.size());
		    				if(attackIndex >= 0)
		    				{
		    					Message m = new Message();
		    					m.what = ATTACK;
		    					Attack chosenAttack = attacks.get(attackIndex);
		    					m.arg1 = chosenAttack.getType().getOrder();
		    					mHandler.sendMessage(m);
		    				}
		    			}
		                Thread.sleep(1000);
		                    
		                } catch (InterruptedException e) {
		                    Thread.currentThread().interrupt();
		                }
	        	}
	        }

	    }
		
		/**
		 * Online clock: sends a timer tick each second unless the game is paused.
		 */
		class TimerUp implements Runnable {
			public void run() {
	        	while(!Thread.currentThread().isInterrupted()){
	        		try {
		    			if(!isPause())
		    			{
		            		Message m = new Message();
		        			m.what = TIMEIDENTIFIER;

		        			timerHandler.sendMessage(m);
			                
		    			}
		                Thread.sleep(1000);
		            } catch (InterruptedException e) {
		                Thread.currentThread().interrupt();
		            }
	        	}

	        }

	    }

		

}
