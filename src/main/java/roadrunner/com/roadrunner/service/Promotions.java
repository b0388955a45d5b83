/*
 * Holds one promotion as String fields: its text, title, promo code, value and type, start and
 * expiry dates, corporate or public flags, usage limits per promotion and per customer, and the
 * email and web links tied to it.
 */
package roadrunner.com.roadrunner.service;

public class Promotions {
    public String PromotionId;
    public String Promotion;
    public String IsCorporate;
    public String IsPublic;
    public String MoreInfoWebLink;
    public String Expires;
    public String IsExpired;
    public String Category;
    public String LimitForPromotion;
    public String LimitForCustomer;
    public String AllowMultiple;
    public String TriggerEmail;
    public String EmailAttachmentLink;
    public String PromoImageWebLink;
    public String EmailContent;
    public String Starts;
    public String DateCreated;
    public String Value;
    public String Type;
    public String PromoCode;
    public String Title;
    public String CreatedBy;

}
