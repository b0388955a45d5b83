/*
 * Holds a customer's account record as String fields covering identity, contact details, password,
 * status flags, discount, cash credit, the promotions flag and the RoadMiles balance.
 */
package roadrunner.com.roadrunner.service;

public class Profile {

    public String CustomerGuid;
    public String CorporateAccountId;
    public String CustomerEmail;
    public String CustomerFirstName;
    public String CustomerLastName;
    public String CustomerMobile;
    public String Password;
    public String IsBarred;
    public String IsActive;
    public String IsDeleted;
    public String Discount;
    public String CashCredit;
    public String HasPromotions;
    public String RoadMiles;
}
