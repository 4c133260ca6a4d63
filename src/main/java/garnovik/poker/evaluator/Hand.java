/*
 * Evaluates a poker board given as space-separated card names and ranks it against another board.
 * The constructor fills one 16-bit rank mask per suit. The pattern tests derive everything else
 * from those masks: a combined 64-bit mask cut into per-suit binary strings for flushes, and
 * per-rank strings of suit flags for counting pairs, sets and quads. getMaxCombinaison runs the
 * tests in a fixed order and keeps the first match, and the tests mark that combination's cards
 * with a winning weight so that sorting puts them first. getHandValue and compareTo then read
 * ranks from fixed positions in that sorted list.
 */
package garnovik.poker.evaluator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import garnovik.poker.evaluator.data.Color;
import garnovik.poker.evaluator.data.Combinaison;

public class Hand implements Comparable<Hand>{

	private ArrayList<Card> cards;
	private long boardValue			= 0;
	/**
	 * Set by the flush and straight-flush tests; RAINBOW when isFlush found no suit with five
	 * cards.
	 */
	private Color color;
	private String[] boardByColor;
	/**
	 * Indexed by Card.getColor; bit n is set for each card of that suit whose mask bit is n, from
	 * bit 2 for a deuce to bit 14 for an ace.
	 */
	private long[] boardByColorValue;
	/**
	 * Indexed by rank bit; each entry gets one '0' or '1' per suit, so its count of '1's is how
	 * many cards of that rank the board holds.
	 */
	private String[] boardByCardValue;
	private boolean boardValueIsLoaded					= false;
	private boolean boardByCardValueIsLoaded;
	private boolean CardByColorIsLoaded					= false;
	private boolean boardCardsByColorIsLoaded			= false;
	private Combinaison maxCombinaison					= null;
	/**
	 * True when the straight found is A-2-3-4-5; compareTo ranks such a hand below any non-wheel
	 * with the same combination.
	 */
	private boolean isWheel								= false;


	public Hand(String board)
	{
		cards = new ArrayList<Card>();
		boardByColor = new String[4];
		boardByColorValue = new long[4];
		boardByCardValue = new String[16];
		for(int i=0; i<boardByColorValue.length; i++)
		{
			boardByColorValue[i]	= 0;
		}
		loadBoard(board);
	}

	public ArrayList<Card> getCards()
	{
		return cards;
	}

	private void loadBoard(String board)
	{
		String[] boardCards = board.split(" ");
		for(int i=0; i<boardCards.length; i++)
		{
			Card c = new Card(boardCards[i]);
			// Adding equals OR-ing only while no card repeats; a duplicate card would carry into
			// the next rank bit.
			boardByColorValue[c.getColor()]	+= c.getCardValueNoColor();
			cards.add(c);
		}
	}

	private Hand loadBoardValue()
	{
		for(int i=0; i<cards.size(); i++)
		{
			long handValue	= cards.get(i).getCardValue();
			// Adds onto the field instead of resetting it, which is why getBoardMask calls this
			// only while boardValueIsLoaded is false.
			boardValue	+= handValue;
		}
		boardValueIsLoaded	= true;
		return this;
	}

	private long getBoardValue()
	{
		return boardValue;
	}

	/**
	 * Adds rank points to the combination's order after sorting marked cards first; only full
	 * house, two pair and trips add points, and every other combination returns just its order.
	 */
	public long getHandValue()
	{

		int coef	= 0;
		int handValue	= this.getMaxCombinaison().getOrder();
		Collections.sort(cards);
		switch (maxCombinaison)
		{
			case QUAD:
				break;
			case FULLHOUSE:
			case DOUBLEPAIR:
				coef	= 10;
				// Example: two pair sorted K,K,5,5,A with all four paired cards marked gives 12*10
				// + 12*10 + 4*10 here, then 4 and 13 below, 297 over the order.
				for(int i=0; i<3; i++)
				{
					if(cards.get(i).isWinningCard() > 0)
					{
						handValue	+= cards.get(i).getCardRank()*coef;
					}
					else
					{
						handValue	+= cards.get(i).getCardRank();
					}

				}
				// With coef 1 both branches add the plain rank for positions 3 and 4.
				coef	= 1;
				for(int i=3; i<5; i++)
				{
					if(cards.get(i).isWinningCard() > 0)
					{
						handValue	+= cards.get(i).getCardRank()*coef;
					}
					else
					{
						handValue	+= cards.get(i).getCardRank();
					}
				}
				break;
			case TRIPS:
				// Example: three marked 8s then an A and a K give 3*7*9 + 13 + 12 = 214 over the
				// order.
				coef	= 9;
				for(int i=0; i<5; i++)
				{
					if(cards.get(i).isWinningCard() > 0)
					{
						handValue	+= cards.get(i).getCardRank()*coef;
					}
					else
					{
						handValue	+= cards.get(i).getCardRank();
					}
				}
				break;
		}
		return handValue;
	}

	private long getBoardValueNoColor()
	{
		long boardValue	= 0;
		for(int i=0; i<cards.size(); i++)
		{
			long handValue	= cards.get(i).getCardValueNoColor();
			boardValue	+= handValue;
		}
		return boardValue;
	}

	private String getBoardMask()
	{
		if(!boardValueIsLoaded)
		{
			loadBoardValue();
		}
		// Long.toBinaryString drops leading zeros, so the string ends at the highest card bit
		// present.
		return Long.toBinaryString(getBoardValue());
	}

	private void loadBoardCardsByColor()
	{
		String boardMask	= getBoardMask();
		int boardMaskLength	= boardMask.length();
		int endIndex	= boardMaskLength;
		int startIndex	= 0;
		for(int i=0; i<this.boardByColor.length; i++)
		{
			// Suits whose block lies above the highest set bit are never reached by the loop below
			// and keep "0"; e.g. a board of clubs only yields a mask of at most 15 characters and
			// fills entry 0 alone.
			this.boardByColor[i]	= "0";
		}
		// split the board mask into 16-bit chunks, one per color
		int color	= 0;
		for(int i=boardMaskLength; i > 0; i-=16)
		{
			// The topmost chunk may be shorter than 16 characters, so its start is clamped to 0.
			startIndex	= (i-16 < 0)?0:i-16;
			this.boardByColor[color]	= boardMask.substring(startIndex, endIndex);
			endIndex	-= 16;
			color++;
		}
		boardCardsByColorIsLoaded	= true;
	}

	private void loadBoardByCardsValue()
	{
		for(int i=0; i<this.boardByCardValue.length; i++)
		{
			this.boardByCardValue[i]	= "";
		}
		for(int i=0; i < boardByColorValue.length;i++)
		{
			String[] tpArray	= Long.toBinaryString(boardByColorValue[i]).split("");
			// Arrays.asList is backed by tpArray, so reversing the list reverses the array in
			// place and index j becomes bit j of the suit mask.
			Collections.reverse(Arrays.asList(tpArray));

			for(int j=0; j < this.boardByCardValue.length;j++)
			{
				if(tpArray.length > j)
				{
					this.boardByCardValue[j]	+= tpArray[j];
				}
				else
				{
					// Suits without a card at rank j get '0', so every entry ends with one
					// character per suit.
					this.boardByCardValue[j]	+= "0";
				}
			}
		}
		boardByCardValueIsLoaded	= true;
	}
	public Combinaison getMaxCombinaison()
	{
		if(!CardByColorIsLoaded)
		{
			loadBoardCardsByColor();
		}
		Combinaison comb = Combinaison.HIGHCARD;
		// Tests run from the strongest pattern down, only until one matches; tests that ran and
		// failed may already have marked cards, and later marks overwrite only cards of the same
		// rank.
		if(isStraightFlush())
		{
			comb	= Combinaison.STRAIGHT_FLUSH;
		}
		else if(isFlush())
		{
			comb	= Combinaison.FLUSH;
		}
		else if(isStraight())
		{
			comb	= Combinaison.STRAIGHT;
		}
		else if(isQuad())
		{
			comb	= Combinaison.QUAD;
		}
		else if(isHighCard())
		{
			comb	= Combinaison.HIGHCARD;
		}
		else if(isPair())
		{
			comb	= Combinaison.PAIR;
		}
		else if(isFullHouse())
		{
			comb	= Combinaison.FULLHOUSE;
		}
		else if(isTrips())
		{
			comb	= Combinaison.TRIPS;
		}
		else if(isDoublePair())
		{
			comb	= Combinaison.DOUBLEPAIR;
		}
		// Read afterwards by getHandValue and compareTo to pick their scoring rule.
		maxCombinaison	= comb;
		return comb;
	}

	public Color getColor()
	{
		return color;
	}

	private boolean isQuad()
	{
		// Starts from all sixteen rank bits and ANDs in each suit mask, keeping only ranks present
		// in all four suits.
		long quadValue		= 0b00000000000000001111111111111111;
		for(int i=0; i < this.boardByColorValue.length;i++)
		{
			quadValue &= boardByColorValue[i];
		}
		String res	= Long.toBinaryString(quadValue);
		// With no quad the string is "0", so rank 0 is searched and no card matches; with four 7s
		// quadValue is 2^7, the string has 8 characters, and the four 7s are marked.
		searchAndMarkCard(res.length() - 1);
		return quadValue > 0L;
	}

	private void searchAndMarkCard(int i)
	{
		searchAndMarkCard(i,Combinaison.HIGHCARD);
	}
	private boolean isFullHouse()
	{
		if(!this.boardByCardValueIsLoaded)
		{
			loadBoardByCardsValue();
		}
		boolean set		= false;
		boolean firstSet	= true;
		boolean pair	= false;
		boolean firstPair	= true;
		int occ	= 0;
		// from the highest rank: the first set of three is the set, and a second one serves as the pair
		for(int i=this.boardByCardValue.length-1; i>=0; i--)
		{
			occ	= occurences(this.boardByCardValue[i],"1");
			// Example: three 9s and two Ks; at bit 13 the Ks count 2 and are marked as the pair,
			// at bit 9 the set is found and marked, and the method returns true.
			if(occ == 3 && !set)
			{
				set	= true;
			}
			else if(occ >= 2)
			{
				pair	= true;
			}

			if(set&&firstSet)
			{
				firstSet=false;
				searchAndMarkCard(i,Combinaison.TRIPS);
			}
			if(pair&&firstPair)
			{
				firstPair=false;
				searchAndMarkCard(i,Combinaison.PAIR);
			}
		}
		return set && pair;
	}
	private void searchAndMarkCard(int i,Combinaison c)
	{
		// Turns a rank bit back into the first character of a card name: 10 to 14 become T to A,
		// and lower bits become their digit.
		String card;
		switch(i)
		{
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
			card	= String.valueOf(i);
		}
		boolean straightFlush;
		boolean straightFlushColor;
		for(int j=0; j<cards.size(); j++)
		{
			String[] cardName	= cards.get(j).getCardName().split("");
			// During a straight-flush evaluation only cards of the flush suit are marked, so an
			// off-suit card of the same rank stays unmarked.
			straightFlush	= maxCombinaison == Combinaison.STRAIGHT_FLUSH;
			straightFlushColor	= true;
			if(straightFlush)
			{
				straightFlushColor	= getColor() == cards.get(j).color;
			}
			if(card.equals(cardName[0])&&straightFlushColor)
			{
				// 15 exceeds the highest rank, 13; set and pair cards add their combination's
				// order on top so they can be told apart.
				int weight	= 15;
				if(c.equals(Combinaison.TRIPS))
				{
					weight += Combinaison.TRIPS.getOrder();
				}
				if(c.equals(Combinaison.PAIR))
				{
					weight	+= Combinaison.PAIR.getOrder();
				}
				Card tpCard	= cards.get(j);
				tpCard.setWinningCard(weight);
				cards.set(j, tpCard);
			}

		}
	}

	private boolean isTrips()
	{
		if(!boardByCardValueIsLoaded)
		{
			loadBoardByCardsValue();
		}
		int set	= 0;
		boolean pair = false;
		int occ = 0;
		for(int i=0; i<this.boardByCardValue.length; i++)
		{
			occ	= occurences(this.boardByCardValue[i],"1");
			// Every rank with exactly three cards is marked, but two sets or any exact pair make
			// the result false; the full-house test, which runs first, treats a second set as the
			// pair.
			if(occ == 3)
			{
				set	++;
				searchAndMarkCard(i);
			}
			else if(occ == 2)
			{
				pair	= true;
			}
		}
		return( set == 1 && !pair );
	}

	private boolean isDoublePair()
	{
		if(!boardByCardValueIsLoaded)
		{
			loadBoardByCardsValue();
		}
		int pair	= 0;
		int occ = 0;
		// from the highest rank: of three pairs, the lowest is left as a plain card
		for(int i=this.boardByCardValue.length-1; i>=0; i--)
		{
			occ	= occurences(this.boardByCardValue[i],"1");
			if(occ == 2)
			{
				pair	++;
				if(pair <= 2)
				{
					searchAndMarkCard(i);
				}
			}
		}
		return( pair >= 2 );
	}

	private boolean isHighCard()
	{
		long highCardValue		= 0;
		for(int i=0; i < this.boardByColorValue.length;i++)
		{
			highCardValue |= boardByColorValue[i];
		}
		// True only for seven distinct ranks; a five-card board without a pair fails here and then
		// every later test, keeping the HIGHCARD default.
		return occurences(Long.toBinaryString(highCardValue), "1") == 7;
	}

	private boolean isPair()
	{
		long pairValue		= 0;
		boolean isPair;
		for(int i=0; i < this.boardByColorValue.length;i++)
		{
			pairValue |= boardByColorValue[i];
		}
		// Exactly one rank repeated, e.g. seven cards over six distinct ranks; a set spreads seven
		// cards over only five ranks and fails here.
		isPair	= occurences(Long.toBinaryString(pairValue), "1") == cards.size()-1;
		if(isPair)
		{
			if(!boardByCardValueIsLoaded)
			{
				loadBoardByCardsValue();
			}
			for(int i=0; i<this.boardByCardValue.length; i++)
			{
				if(occurences(this.boardByCardValue[i],"1") == 2)
				{
					searchAndMarkCard(i);
				}
			}
		}
		return isPair;
	}

	private boolean isStraight()
	{

		// The long masks are OR-ed into an int; compound assignment narrows implicitly, and card
		// bits stop at 14.
		int straightValue	= 0b00000000000000000000000000000000;
		for(int i=0; i < this.boardByColorValue.length;i++)
		{
			straightValue |= boardByColorValue[i];
		}
		String res	= Long.toBinaryString(straightValue);
		boolean isStraight	= false;
		// Any run of five adjacent set bits counts as a straight; occurences also counts
		// overlapping runs, so six in a row gives 2.
		if(occurences(res, "11111") >= 1)
		{
			isStraight	= true;
		}else if((straightValue & 0b00000000000000000100000000111100) == 16444) // Wheel 5 4 3 2 A
		{
			// 16444 is the ace bit 2^14 plus bits 5 to 2 (32+16+8+4); a wheel is only reported
			// when no five-bit run exists, so 6-5-4-3-2 with an ace stays a plain straight.
			isStraight	= true;
			isWheel	= true;
		}
		return isStraight;
	}

	private void setColor(Color color)
	{
		this.color	= color;
	}

	private boolean isStraightFlush()
	{
		boolean isStraightFlush	= false;
		boolean isWheelTp	= false;
		for(int i=0; i < this.boardByColorValue.length;i++)
		{
			String StraightMask	= Long.toBinaryString(boardByColorValue[i]);
			// A suited wheel needs that suit's A, 5, 4, 3 and 2, with 5-4-3-2 as the only four-bit
			// run.
			isWheelTp	= (occurences(StraightMask, "1111") == 1)&&(boardByColorValue[i] & 0b00000000000000000100000000111100) == 16444;
			if((occurences(StraightMask, "11111") >= 1) || isWheelTp)
			{
				isStraightFlush	= true;
				isWheel	= isWheelTp;
				// Suit index 1 to 3 maps to diamond, heart and spade, and index 0 falls to the
				// default, club.
				switch(i)
				{
				case 1:
					setColor(Color.DIAMOND);
					break;
				case 2:
					setColor(Color.HEART);
					break;
				case 3:
					setColor(Color.SPADE);
					break;
				default:
					setColor(Color.CLUB);
					break;
				}
				if(boardByColorValue[i] < 16384)
				{
					StraightMask	= Long.toBinaryString(boardByColorValue[i] | 0b00000000000000000100000000000000);
				}
				// Set before marking so that searchAndMarkCard limits the marks to cards of this
				// suit.
				maxCombinaison	= Combinaison.STRAIGHT_FLUSH;
				if(isWheelTp)
				{
					searchAndMarkCard(StraightMask.lastIndexOf("1111"));
				}
				else
				{
					searchAndMarkCard(StraightMask.lastIndexOf("11111"));
				}

			}
		}
		return isStraightFlush;
	}

	public boolean isWheel()
	{
		return isWheel;
	}


	private boolean isFlush()
	{
		if(!boardCardsByColorIsLoaded)
		{
			this.loadBoardCardsByColor();
		}
		int flush	= -1;
		for(int i=0; i < this.boardByColor.length;i++)
		{

			// A block with five or more set bits is a flush; seven cards can fill at most one such
			// block.
			if(occurences(boardByColor[i],"1") >= 5)
			{
				flush	= i;
			}
		}
		// Chunk 0 holds the lowest 16 bits, where Card puts clubs, followed by diamonds, hearts
		// and spades, which matches this mapping.
		Color flushColor	= Color.RAINBOW;
		switch(flush)
		{
		case 0:
			flushColor	= Color.CLUB;
			break;
		case 1:
			flushColor	= Color.DIAMOND;
			break;
		case 2:
			flushColor	= Color.HEART;
			break;
		case 3:
			flushColor	= Color.SPADE;
			break;

		}
		color	= flushColor;
		return flushColor != Color.RAINBOW;
	}

	private static int occurences(String text, String word)
	{
		int count		= 0;
		int fromindex	= text.indexOf(word);
		while (fromindex >= 0)
		{
			count++;
			// Restarting one past the last match counts overlapping occurrences: "111111" holds
			// "11111" twice.
			fromindex=text.indexOf(word, fromindex + 1);
	    }
		return count;
	}

	@Override
	public int compareTo(Hand h) {
		// Both hands are re-evaluated, which also re-marks their cards before the sorts below.
		Combinaison c = this.getMaxCombinaison();
		Combinaison cTo = h.getMaxCombinaison();
		Collections.sort(this.cards);
		ArrayList<Card> cardsTo = h.getCards();
		// getCards returns the other hand's own list, so this sort reorders its cards too.
		Collections.sort(cardsTo);
		int res;
		// Negative when this hand's combination is stronger, so an ascending sort puts the best
		// hand first.
		res = cTo.getOrder() - c.getOrder();
		if(res == 0)
		{
			switch(maxCombinaison)
			{
			case FULLHOUSE:
				// The tie is settled by the card at index 0, then the one at index 4; the higher
				// rank wins with -1.
				if(this.cards.get(0).getCardRank() > cardsTo.get(0).getCardRank())
				{
					res	= -1;
				}
				else if(this.cards.get(0).getCardRank() < cardsTo.get(0).getCardRank())
				{
					res	= 1;
				}
				else
				{
					if(this.cards.get(4).getCardRank() > cardsTo.get(4).getCardRank())
					{
						res	= -1;
					}
					else if(this.cards.get(4).getCardRank() < cardsTo.get(4).getCardRank())
					{
						res	= 1;
					}
				}
				break;
			case TRIPS:
				// Index 0 is a set card, and indices 3 and 4 are the two highest unmarked kickers.
				res	= cardsTo.get(0).getCardRank() - this.cards.get(0).getCardRank();
				if(res == 0)
				{
					res	= cardsTo.get(3).getCardRank() - this.cards.get(3).getCardRank();
				}
				if(res == 0)
				{
					res	= cardsTo.get(4).getCardRank() - this.cards.get(4).getCardRank();
				}
				break;
			case DOUBLEPAIR:
				// Indices 0 and 2 hold the higher and the lower pair, and index 4 the kicker.
				res	= cardsTo.get(0).getCardRank() - this.cards.get(0).getCardRank();
				if(res == 0)
				{
					res	= cardsTo.get(2).getCardRank() - this.cards.get(2).getCardRank();
					if(res == 0)
					{
						res	= cardsTo.get(4).getCardRank() - this.cards.get(4).getCardRank();
					}
				}
				break;
			case PAIR:
				// Index 0 holds the pair, and indices 2 to 4 the three highest kickers.
				res	= cardsTo.get(0).getCardRank() - this.cards.get(0).getCardRank();
				if(res == 0)
				{
					res	= cardsTo.get(2).getCardRank() - this.cards.get(2).getCardRank();
					if(res == 0)
					{
						res	= cardsTo.get(3).getCardRank() - this.cards.get(3).getCardRank();
						if(res == 0)
						{
							res	= cardsTo.get(4).getCardRank() - this.cards.get(4).getCardRank();
						}
					}
				}
				break;
			case QUAD:
				res	= cardsTo.get(0).getCardRank() - this.cards.get(0).getCardRank();
				if(res == 0)
				{
					res	= cardsTo.get(4).getCardRank() - this.cards.get(4).getCardRank();
				}
				break;
			case HIGHCARD:
			case FLUSH:
			case STRAIGHT:
			case STRAIGHT_FLUSH:
				// A wheel loses to any non-wheel of the same combination; two wheels tie.
				if(this.isWheel != h.isWheel)
				{
					if(isWheel)
					{
						res	= 1;
					}
					else if(h.isWheel)
					{
						res	= -1;
					}
				}
				else
				{
					if(this.isWheel)
					{
						res	= 0;
					}
					else
					{
						int i=0;
						// Otherwise the first of the top five sorted ranks that differs decides,
						// and five equal ranks leave res at 0.
						while(i<5 && this.cards.get(i).getCardRank() == cardsTo.get(i).getCardRank())
						{
							i++;
						}
						if(i<5)
						{
							res	= cardsTo.get(i).getCardRank() - this.cards.get(i).getCardRank();
						}
					}
				}
				break;
			}

		}
		return res;
	}

}
