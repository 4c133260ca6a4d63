/*
 * Lists the three game modes, each with a fixed order number from zero to two.
 */
package garnovik.VideoPokerBattle;

/**
 * Game types
 * 
 */
public enum GameType {
	SOLO(0), PC(1), ONLINE(2);
	
	private final int order;
	
	GameType(int order){
		this.order = order;
	}
	
	private int order(){
		return order;
	}
	
	public int getOrder(){
		return order();
	}
}
