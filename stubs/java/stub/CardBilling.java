package stub;

/**
 * The card billing service the backend would hand card charges to. The stub has none: its one
 * implementation, StubBackend.billing, declines every charge. Only test code may put another in
 * that field, to reach the paths where a card payment is taken.
 */
public interface CardBilling {

    /** Charges amountPence (in pence) to the card number; true when the money was taken. */
    boolean charge(String cardNumber, long amountPence);
}
