/*
 * Holds a promotion a customer has claimed. It carries the customer guid, the claim id and the
 * date claimed, alongside every field that Promotions has, such as code, value, dates, limits and
 * links. All of its fields are Strings.
 */
package roadrunner.com.roadrunner.service;

public class ViewRecentlyPromo {
    public String CustomerGuid;
    public String CustomerPromotionId;
    public String DateClaimed;
    public String PromotionId;
    public String Promotion;
    public String Value;
    public String Starts;
    public String Expires;
    public String Category;
    public String IsExpired;
    public String MoreInfoWebLink;
    public String Title;
    public String CreatedBy;
    public String IsCorporate;
    public String IsPublic;
    public String PromoCode;
    public String LimitForCustomer;

    public String LimitForPromotion;
    public String AllowMultiple;
    public String TriggerEmail;
    public String EmailAttachmentLink;
    public String PromoImageWebLink;
    public String EmailContent;
    public String DateCreated;
    public String Type;



}
