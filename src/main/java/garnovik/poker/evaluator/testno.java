/*
 * Builds two seven-card hands from text and prints the integer that compareTo returns for the
 * first against the second.
 */
package garnovik.poker.evaluator;

public class testno {
	
	public static void main(String args[]){
		
		Hand hand1 = new Hand("Ks Qs Js Ts 9s Qc Qd");
		Hand hand2 = new Hand("Ac 2c 3c 4c 5c Qc Qs");
		
		System.out.println(hand1.compareTo(hand2));
		
	}

}
