/*
 * Holds one notification as String fields: its text and title, corporate or public targeting, the
 * push, SMS, email and app channels with their sent dates, expiry, severity, category and promo
 * code.
 */
package roadrunner.com.roadrunner.service;

public class MyMesseging {

    public String NotificationId;
    public String Notification;
    public String IsCorporate;
    public String CorporateAccountId;
    public String IsPublic;
    public String MoreInfoWebLink;
    public String Expires;
    public String IsExpired;
    public String Category;
    public String IsSendByPush;
    public String IsSendBySMS;
    public String IsSendByEmail;
    public String IsCollectByApp;
    public String Severity;
    public String DateCreated;
    public String PromoCode;
    public String PushSentDate;
    public String SMSSentDate;
    public String EmailSentDate;
    public String Title;
    public String CreatedBy;
}
