/*
 * Names the six attack kinds, each tagged with a fixed order number from zero to five.
 */
package garnovik.VideoPokerBattle;

/**
 * Attack types
 * 
 */
public enum AttackType {
	FREEZE_CARD(0), TAKE_DOLLARS(1), BUY_CARD(2), REDUCE_TIME(3), INCREASE_TIME(
			4), TWO_DRAW(5);

	private final int order;

	AttackType(int order) {
		this.order = order;
	}

	private int order() {
		return order;
	}

	public int getOrder() {
		return order();
	}
}
