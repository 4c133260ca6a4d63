package garnovik.VideoPokerBattle;

/**
 * One best score: a player's name and points. Sorting puts the best first.
 * 
 */
public class Score implements Comparable<Score> {

	private final int score;
	private final String name;

	public Score(int score, String name) {
		this.score = score;
		this.name = name;
	}

	public int getScore() {
		return score;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(Score other) {
		// The arguments are reversed so that higher scores sort first. Integer.compare avoids the
		// overflow that a subtraction could hit.
		return Integer.compare(other.getScore(), score);
	}
}
