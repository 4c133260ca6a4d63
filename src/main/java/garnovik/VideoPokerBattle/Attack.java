package garnovik.VideoPokerBattle;

/**
 * One attack of the attack bar: its cost, its type, the label shown and whether it reaches the
 * opponent.
 * 
 */
public class Attack {

	private final int coast;
	private final AttackType type;
	private final String label;
	private final boolean toSend;

	/**
	 * The values are kept as given, with no check; a null label makes toString return null.
	 */
	public Attack(int coast, AttackType type, String label, boolean toSend) {
		this.coast = coast;
		this.type = type;
		this.label = label;
		this.toSend = toSend;
	}

	public int getCoast() {
		return coast;
	}

	public AttackType getType() {
		return type;
	}

	public boolean isToSend() {
		return toSend;
	}

	@Override
	public String toString() {
		return label;
	}
}
