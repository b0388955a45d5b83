/*
 * Holds one stored payment card: its guid, token, CVV, issue number, type, expiry, last four
 * digits, amount and logo URL.
 */
package roadrunner.com.roadrunner.service;

public class PaymentCard {
    public String CardGuid;
    public String Token;
    public String CVV;
    public String IssueNumber;
    public String CardType;
    public String ExpiryMonth;
    public String ExpiryYear;
    public String Last4;
    public String Amount;
    public String current_booking;
    public String LogoUrl;


}
