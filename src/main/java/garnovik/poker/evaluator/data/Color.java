/*
 * Suit constants ranked by number, SPADE highest at 3 down to CLUB at 0, with RAINBOW at -1.
 */
package garnovik.poker.evaluator.data;

public enum Color {
	SPADE(3),HEART(2),DIAMOND(1),CLUB(0),RAINBOW(-1);
	private final int order;
	Color(int order){
		this.order=order;
	}
	private int order() { return order; }
	public int getOrder(){
		return order();
	}
}
