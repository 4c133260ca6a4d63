/*
 * Converts a two-character card name such as "Ah" or "9c" into the numbers the evaluator works
 * with: a rank from 1 for a deuce to 13 for an ace, a 16-bit rank mask, and a 64-bit mask in which
 * each suit owns its own 16-bit block. Hand adds these masks up and marks the cards of the best
 * combination with a winning weight, which compareTo uses to sort those cards first.
 */
package garnovik.poker.evaluator;

import garnovik.poker.evaluator.data.Color;

public class Card implements Comparable<Card> {

	private String cardName;
	private int cardRank;
	private long cardValue;
	private int cardValueNoColor;
	/**
	 * 0 means unmarked; Hand marks cards of the winning combination with 15, plus the
	 * combination's order for set or pair cards.
	 */
	private int isWinningCard		= 0;
	private boolean isClick = false;
	public Color color;
	public Card()
	{
	}

	public Card(String card)
	{
		setCardName(card);
	}

	/**
	 * @param isClick the isClick to set
	 */
	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}

	/**
	 * @return the isWinningCard
	 */
	public int isWinningCard() {
		return isWinningCard;
	}

	/**
	 * @param isWinningCard the isWinningCard to set
	 */
	public void setWinningCard(int isWinningCard) {
		this.isWinningCard = isWinningCard;
	}

	/**
	 * @return the cardName
	 */
	public String getCardName() {
		return cardName;
	}

	public void setCardName(String card)
	{
		cardName = card;
		// parts[0] is the rank letter or single digit and parts[1] the suit letter; a name shorter
		// than two characters fails here.
		String[] parts = card.split("");
        int decalPower;
        int decalColor;
        char cardValue	= parts[0].charAt(0);
        char cardColor	= parts[1].charAt(0);
        double result;
        switch(cardValue)
        {
           case 'A':
                decalPower = 2;
                break;
           case 'K':
                decalPower = 3;
                break;
           case 'Q':
                decalPower = 4;
                break;
           case 'J':
                decalPower = 5;
                break;
           case 'T':
        	   	decalPower = 6;
        	   	break;
           default:
                int cardValueInt	= Integer.parseInt(parts[0]);
                // A digit n gives 16 - n, so the mask bit below equals n: 9 gets 7 right after T's
                // 6, and 2 gets 14.
                decalPower = 9 - cardValueInt + 7;
        }
        result		= Math.pow(2,16-decalPower);
        cardValueNoColor	= (int)result;
        // One below the mask bit: an ace (bit 14) is 13, a deuce (bit 2) is 1.
        cardRank	= (15-decalPower);
        switch(cardColor)
        {
           case 'd':
                decalColor = 2;
                color = Color.DIAMOND;
                break;
           case 'h':
                decalColor = 3;
                color = Color.HEART;
                break;
           case 's':
                decalColor = 4;
                color = Color.SPADE;
                break;
           default:
                decalColor = 1;
                color = Color.CLUB;
        }

        // one bit per card: each color occupies its own 16-bit block
        this.cardValue	= (long)Math.pow(2,(decalColor*16)-decalPower);
	}

	public int getCardRank()
	{
		return cardRank;
	}
	public long getCardValue()
	{
		return cardValue;
	}

	public int getCardValueNoColor()
	{
		return cardValueNoColor;
	}

	public int getColor()
	{
		return color.getOrder();
	}

	@Override
	public int compareTo(Card other) {
		int thisWin = this.isWinningCard();
		int oWin = other.isWinningCard();
		// Descending by rank plus winning weight: a 5 marked with weight 15 scores 19 and sorts
		// before an unmarked ace at 13.
		return (other.getCardRank()+oWin) - (this.getCardRank()+thisWin);
	}

	public boolean isClick() {
		return isClick;
	}
}
