/*
 * Packs the first eight bytes of a byte array into one long, with cards[0] as the lowest byte.
 */
package garnovik.poker.evaluator;

public class Evaluate {

        byte[] cards;

        /**
         * @return the cards
         */
        public byte[] getCards() {
                return cards;
        }

        /**
         * @param cards
         *            the cards to set
         */
        public void setCards(byte[] cards) {
                this.cards = cards;
        }

        public long getHandValue() {
                // The 0xFFL masks stop negative bytes from sign-extending; e.g. {1,2,0,0,0,0,0,0}
                // gives 1 + 2*256 = 513, and fewer than eight bytes throws.
                long ret = (cards[7] & 0xFFL) << 56 | (cards[6] & 0xFFL) << 48 | (cards[5] & 0xFFL) << 40 | (cards[4] & 0xFFL)
                                << 32 | (cards[3] & 0xFFL) << 24 | (cards[2] & 0xFFL) << 16 | (cards[1] & 0xFFL)
                                << 8 | (cards[0] & 0xFFL);
                return ret;
        }
}
