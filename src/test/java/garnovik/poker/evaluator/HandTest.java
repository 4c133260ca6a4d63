/*
 * Checks the hand evaluator on strings of five or seven cards, each written as rank then suit and
 * separated by spaces. It tests the best combination found, the ace-low straight, which cards are
 * marked winning, and the order that compareTo gives. It also runs testno and checks what that
 * program prints.
 */
package garnovik.poker.evaluator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import garnovik.poker.evaluator.data.Combinaison;

public class HandTest {

	@Test
	public void testnoPrintsThatTheKingStraightFlushBeatsTheWheel() {
		// Standard output is swapped so that what testno prints can be captured. The finally block
		// restores it even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			testno.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The printed -1 is the compareTo sign meaning that the first hand is the stronger.
		assertEquals("-1", printed.toString().trim());
	}

	@Test
	public void eachFiveOrSevenCardHandGetsItsCombinaison() {
		String[][] hands = { { "Ts Js Qs Ks As", "STRAIGHT_FLUSH" }, { "9h 9c 9d 9s 2c", "QUAD" },
				{ "3h 3c 3d Ks Kc", "FULLHOUSE" }, { "2d 7d 9d Jd Kd", "FLUSH" }, { "5h 6c 7d 8s 9c", "STRAIGHT" },
				{ "Qh Qc Qd 2s 7c", "TRIPS" }, { "Jh Jc 4d 4s Ac", "DOUBLEPAIR" }, { "Ah Ac 4d 8s Tc", "PAIR" },
				{ "2h 5c 8d Js Kc", "HIGHCARD" }, { "6s 7s 8s 9s Ts Js 2d", "STRAIGHT_FLUSH" },
				{ "2c 2h 2d 5s 5c 5h Ks", "FULLHOUSE" }, { "2c 5c 7c 9c Jc Kc Ad", "FLUSH" },
				{ "3h 4c 5d 6s 7c 8d Kh", "STRAIGHT" } };
		for (String[] hand : hands) {
			// Seven-card hands are rated on their best five cards: six to jack of spades with the
			// 2d is a straight flush.
			assertEquals(hand[0], Combinaison.valueOf(hand[1]), new Hand(hand[0]).getMaxCombinaison());
		}
	}

	@Test
	public void aWheelNeedsTheAce() {
		// The ace counts low in A-2-3-4-5. Without the ace, 2-3-4-5-7 is only high card, or a
		// flush when all five share a suit.
		Hand wheelFlush = new Hand("Ac 2c 3c 4c 5c");
		assertEquals(Combinaison.STRAIGHT_FLUSH, wheelFlush.getMaxCombinaison());
		assertTrue(wheelFlush.isWheel());
		assertEquals(Combinaison.HIGHCARD, new Hand("2c 3c 4c 5c 7d").getMaxCombinaison());
		assertEquals(Combinaison.FLUSH, new Hand("2c 3c 4c 5c 8c").getMaxCombinaison());
		Hand wheel = new Hand("Ad 2c 3h 4s 5c");
		assertEquals(Combinaison.STRAIGHT, wheel.getMaxCombinaison());
		assertTrue(wheel.isWheel());
	}

	@Test
	public void onlyTheCardsOfTheCombinaisonAreMarkedAsWinning() {
		Hand pair = new Hand("Jh 2c Js 5d 9s");
		assertEquals(Combinaison.PAIR, pair.getMaxCombinaison());
		// In the pair only the two jacks are marked winning; in the full house all five cards are.
		for (Card card : pair.getCards()) {
			assertEquals(card.getCardName(), card.getCardName().startsWith("J"), card.isWinningCard() > 0);
		}
		Hand full = new Hand("3h Kc 3d Ks 3c");
		assertEquals(Combinaison.FULLHOUSE, full.getMaxCombinaison());
		for (Card card : full.getCards()) {
			assertTrue(card.getCardName(), card.isWinningCard() > 0);
		}
	}

	@Test
	public void compareToPutsTheStrongerHandFirst() {
		// A negative result means the first hand is stronger. Kings beat queens; a wheel loses to
		// a six-high straight; threes full of kings beat twos full of aces; the same wheel in
		// other suits compares 0; and queens with 9-7 beat queens with 9-2 on the last kicker.
		assertEquals(-1, Integer.signum(new Hand("Kh Kc 4d 8s Tc").compareTo(new Hand("Qh Qc Ad 8s Tc"))));
		assertEquals(1, Integer.signum(new Hand("Ah Ac 4d 8s Tc").compareTo(new Hand("2h 2c 2d 8s Tc"))));
		assertEquals(1, Integer.signum(new Hand("Ad 2c 3h 4s 5c").compareTo(new Hand("2d 3c 4h 5s 6c"))));
		assertEquals(-1, Integer.signum(new Hand("3h 3c 3d Ks Kc").compareTo(new Hand("2h 2c 2d As Ac"))));
		assertEquals(0, new Hand("Ad 2c 3h 4s 5c").compareTo(new Hand("Ac 2d 3s 4h 5d")));
		assertEquals(-1, Integer.signum(new Hand("Ah Qc 9d 5s 3c").compareTo(new Hand("Kh Qd Jd 8s 7c"))));
		assertEquals(1, Integer.signum(new Hand("Kh 9c 7d 5s 3c").compareTo(new Hand("Kd Qc 2d 4s 6c"))));
		assertEquals(-1, Integer.signum(new Hand("Qh Qc Qd 9s 7c").compareTo(new Hand("Qs Qc Qd 9h 2c"))));
		// With seven cards, fives full beat fours full. Jacks and fours with an ace beat the same
		// two pairs with a king.
		assertEquals(-1, Integer.signum(new Hand("5c 5h 5d 2s 2c 2h Ks").compareTo(new Hand("4c 4h 4d As Ac 9d 8s"))));
		assertEquals(-1, Integer.signum(new Hand("Jh Jc 4d 4s 2c 2d Ac").compareTo(new Hand("Js Jd 4h 4c Kd 7s 3h"))));
	}
}
