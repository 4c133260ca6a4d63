/*
 * Builds a 52-card deck of two-character names, rank then suit letter, and deals random cards from
 * it. Each dealt card is removed so none repeats within one Game. getGameType maps a text value to
 * a GameType.
 */
package garnovik.VideoPokerBattle;

import java.util.ArrayList;

import garnovik.poker.evaluator.Card;

public class Game {

	protected static final int ATTACK = 0;
	ArrayList<String> allCards = null; 
	
	public Game() {
		super();
		this.allCards = new ArrayList<String>();
		// generateAllCards fills the list assigned just above and returns it.
		this.allCards = generateAllCards();
	}

	public GameType getGameType(String value) {
		GameType gt;

		gt = GameType.SOLO;

		// Any value other than exactly PC or ONLINE yields SOLO, and a null value throws.
		if (value.equals("PC"))
			gt = GameType.PC;
		else if (value.equals("ONLINE"))
			gt = GameType.ONLINE;

		return gt;
	}

	/*
	 * Generate all card use in PokerEvaluator
	 */
	private ArrayList<String> generateAllCards() {
		
		String card = "";
		char color = 'c';
		for (int i = 0; i < 4; i++) {
			switch (i) {
			case 1:
				color = 'd';
				break;
			case 2:
				color = 'h';
				break;
			case 3:
				color = 's';
				break;
			default:
				color = 'c';
			}

			// Ranks 2 to 14 give 13 names per suit, 52 in all; for example, i 2 and j 12 give Qh.
			for (int j = 2; j < 15; j++) {
				
				switch (j) {
				case 10:
					card = "T";
					break;
				case 11:
					card = "J";
					break;
				case 12:
					card = "Q";
					break;
				case 13:
					card = "K";
					break;
				case 14:
					card = "A";
					break;
				default:
					card = ""+j;
					break;
				}
				
				card = card + color;

				allCards.add(card);

			}
		}
		return allCards;
	}
	
	public Card giveMeACard() { 

		Card tpCard = new Card();

		// Random number from 0 to card size
		int lower = 0;
		int higher = allCards.size();
		int randomIndex = (int) (Math.random() * (higher - lower)) + lower;

		tpCard.setCardName(allCards.get(randomIndex));

		// At least one card must be left; removing the dealt name keeps it from being dealt again.
		allCards.remove(randomIndex);

		return tpCard;
	}
}
