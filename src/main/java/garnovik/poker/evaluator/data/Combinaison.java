/*
 * Poker hand categories, each with a rank number that rises with strength, from HIGHCARD at 1 up
 * to STRAIGHT_FLUSH at 800.
 */
package garnovik.poker.evaluator.data;

public enum Combinaison {
	
	STRAIGHT_FLUSH(800),QUAD(700),FULLHOUSE(600),FLUSH(500),STRAIGHT(400),TRIPS(300),DOUBLEPAIR(200),PAIR(100),HIGHCARD(1);
	private final int order;
	Combinaison(int order){
		this.order=order;
	}
	private int order() { return order; }
	public int getOrder(){
		return order();
	}

}
