/*
 * Drives the account screens through Robolectric against the Store stub. Each test first creates a
 * customer in Store. It then walks from the login screen, or from the home drawer, through
 * sign-up, activation, login or the profile page. Afterwards it checks the next started activity,
 * the dialog text shown, and what AppInfo holds: the customer id, the activation flag and the
 * GUID. Sign-up and the login of an inactive account both lead to the activation screen, where
 * enterCode fills the four digit boxes. The Store customer objects are read again at the end to
 * confirm that the server side changed, such as the active flag.
 */
package roadrunner.com.roadrunner.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import roadrunner.com.roadrunner.ActivityLogin;
import roadrunner.com.roadrunner.AppTestCase;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.bookingasap.ActivityPickMeUpAsap;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfile;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfileActivateion;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfileCreate;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfileInfo;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfileWebview;
import roadrunner.com.roadrunner.service.AppInfo;
import stub.Store;

/** Sign-up, activation, login and the profile, each from the login screen of a fresh install. */
public class AccountTest extends AppTestCase {

    @Test
    public void signUpStoresTheCustomerIdAndOpensActivation() {
        Store.Customer friend = newCustomer(true);
        ActivityProfileCreate signUp = openSignUp();
        // The nanoTime suffix makes the address unique, so Store cannot refuse it as an existing
        // account; the next test uses an existing address to get that refusal on purpose.
        String email = fillSignUp(signUp, "new-" + System.nanoTime() + "@mail.test", "secret1", "secret1");
        // The referral code belongs to a separate active customer, so the sign-up carries a code
        // that Store already knows.
        type(signUp, R.id.refferal_edittext, friend.referralCode);
        click(signUp, R.id.create_account_btn);
        follow(signUp, ActivityProfileActivateion.class);
        // After opening activation, the sign-up screen must finish itself. AppInfo must then hold
        // a customer id, and Store must have issued an activation code for the new address.
        assertTrue(signUp.isFinishing());
        assertNotEquals("", new AppInfo(context()).getCustomerId());
        assertTrue(Store.activationCode(email) != null);
    }

    @Test
    public void signUpRefusalsShowTheMessageAndPrivacyLinkOpensAbout() {
        Store.Customer existing = newCustomer(true);
        ActivityProfileCreate signUp = openSignUp();
        fillSignUp(signUp, existing.email, "secret1", "secret1");
        click(signUp, R.id.create_account_btn);
        // The first refusal comes from the existing address. Its dialog is dismissed so that the
        // second dialog check sees the next message and not this one.
        dialogShowing("An account with the email address " + existing.email + " already exists.").dismiss();
        // This refusal is caused by the two passwords, secret1 and secret2, differing; the address
        // is fresh, so it cannot be the reason.
        fillSignUp(signUp, "other-" + System.nanoTime() + "@mail.test", "secret1", "secret2");
        click(signUp, R.id.create_account_btn);
        dialogShowing("The two passwords do not match.");
        // Neither refusal may start a screen or store a customer id. After both, the privacy link
        // still works from the same screen.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertEquals("", new AppInfo(context()).getCustomerId());

        click(signUp, R.id.privacy_policy_txt);
        follow(signUp, ActivityAbout.class);
    }

    @Test
    public void activationCodeOpensLoginAndMarksTheAppActivated() {
        Store.Customer customer = newCustomer(false);
        // Saving the inactive customer's id before launch makes the login screen go straight to
        // activation, without any sign-up or login step.
        new AppInfo(context()).setCustomerId(customer.id);
        ActivityProfileActivateion activation = follow(launch(ActivityLogin.class), ActivityProfileActivateion.class);
        enterCode(activation, Store.activationCode(customer.email));
        follow(activation, ActivityProfile.class);
        // Both sides are checked: the local activation flag in AppInfo and the customer's active
        // flag in Store.
        assertTrue(new AppInfo(context()).getActivate());
        assertTrue(customer.active);
    }

    @Test
    public void wrongActivationCodeShowsTheMessageAndANewCodeWorks() throws Exception {
        Store.Customer customer = newCustomer(false);
        new AppInfo(context()).setCustomerId(customer.id);
        ActivityProfileActivateion activation = follow(launch(ActivityLogin.class), ActivityProfileActivateion.class);
        String first = Store.activationCode(customer.email);
        // The wrong code is whichever of 0000 and 1111 differs from the real one, so the test
        // cannot pass by chance if Store happened to issue 0000.
        enterCode(activation, first.equals("0000") ? "1111" : "0000");
        dialogShowing("The activation code is not correct.").dismiss();

        // The request list is taken before the resend click, and its first entry is then
        // inspected.
        List<Request<?>> sent = requestsOf(activation);
        click(activation, R.id.send_new_code_btn);
        dialogShowing("A new activation code has been sent to " + customer.mobile + ".").dismiss();
        // the customer asks for their own code: no admin secret leaves the app
        assertFalse(sent.get(0).getUrl(), sent.get(0).getUrl().toLowerCase().contains("adminkey"));
        // The code is read from Store again after the resend, so the code that works is the one
        // issued last.
        enterCode(activation, Store.activationCode(customer.email));
        follow(activation, ActivityProfile.class);
        assertTrue(customer.active);
    }

    @Test
    public void loginOfAnActiveAccountStoresTheGuidAndOpensTheMap() {
        Store.Customer customer = newCustomer(true);
        ActivityProfile login = openLogin();
        logIn(login, customer.email, "secret1");
        // For an active account, the pick-up map must be the next started screen. The account's
        // GUID must be saved, and the login screen must close.
        assertEquals(ActivityPickMeUpAsap.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(customer.guid, new AppInfo(context()).GetGUID());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginOfAnInactiveAccountOpensActivationWhereTheCodeWorks() {
        Store.Customer customer = newCustomer(false);
        ActivityProfile login = openLogin();
        logIn(login, customer.email, "secret1");
        // For an inactive account, a correct password leads to activation instead of the map, and
        // the first code Store issued activates it.
        ActivityProfileActivateion activation = follow(login, ActivityProfileActivateion.class);
        enterCode(activation, Store.activationCode(customer.email));
        follow(activation, ActivityProfile.class);
        assertTrue(customer.active);
    }

    @Test
    public void wrongPasswordShowsTheMessageAndForgotPasswordOpensTheWebPage() {
        Store.Customer customer = newCustomer(true);
        ActivityProfile login = openLogin();
        logIn(login, customer.email, "wrong");
        dialogShowing("The email address or password is not correct.");
        // A refused login starts no screen and leaves no GUID behind; the forgotten-password link
        // then opens the web page screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", new AppInfo(context()).GetGUID());

        click(login, R.id.forget_password_txt);
        follow(login, ActivityProfileWebview.class);
    }

    @Test
    public void profileShowsTheAccountUpdatesSharesAndLogsOut() {
        Store.Customer customer = signIn();
        // Credit 12.5 must show as £12.50, with two decimals and a pound sign, and 40 points as
        // plain "40". The device location is set before the map screen launches.
        Store.setCashCredit(customer.guid, 12.5);
        Store.setTravelPoints(customer.guid, 40);
        deviceLocation(true, 51.5074, -0.1278);
        ActivityPickMeUpAsap home = launch(ActivityPickMeUpAsap.class);
        click(home, R.id.left_menu_btn);
        click(home, R.id.profile_btn);
        // The profile is built through a controller from the intent the drawer started, rather
        // than through follow. This lets the test pause and resume it later to make it reload.
        ActivityController<ActivityProfileInfo> controller = Robolectric.buildActivity(ActivityProfileInfo.class,
                nextStarted(home)).setup();
        ActivityProfileInfo profile = controller.get();
        // The header shows the first and last name in capitals. Waiting for it ensures the profile
        // has loaded before the single fields are compared.
        waitUntil(() -> text(profile, R.id.user_name_txt).equals("ANN RIDER"));
        assertEquals(customer.firstName, text(profile, R.id.firstname_txt));
        assertEquals(customer.lastName, text(profile, R.id.lastname_txt));
        assertEquals(customer.email, text(profile, R.id.email_txt));
        assertEquals(customer.mobile, text(profile, R.id.moible_txt));
        assertEquals("40", text(profile, R.id.load_miles_txt));
        assertEquals("£12.50", text(profile, R.id.cash_credit_txt));
        assertEquals(customer.referralCode, text(profile, R.id.personal_referral_code_txt));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.referral_linear).getVisibility());

        type(profile, R.id.firstname_txt, "Anna");
        type(profile, R.id.moible_txt, "07700900999");
        click(profile, R.id.update_account_btn);
        // Saving the changes asks for the password in a dialog. That dialog's password field has
        // the id building_number_edit in its layout.
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.building_number_edit)).setText("secret1");
        password.findViewById(R.id.dialog_ok_btn).performClick();
        dialogShowing("Your profile has been updated.").dismiss();
        // A pause followed by a resume makes the screen load the profile again, so the header
        // shows the new first name in capitals.
        controller.pause().resume();
        waitUntil(() -> text(profile, R.id.user_name_txt).equals("ANNA RIDER"));
        assertEquals("07700900999", text(profile, R.id.moible_txt));

        // A mail activity with a mailto ACTION_SENDTO filter is registered in the package manager,
        // so the share intents have an activity to resolve to.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(mail, mailto);
        click(profile, R.id.share_rel);
        Intent share = nextStarted(profile);
        assertEquals(Intent.ACTION_SENDTO, share.getAction());
        // The shared text must carry the customer's own referral code inside the typographic
        // quotes.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("register with my code ‘" + customer.referralCode + "’"));
        click(profile, R.id.share_icon_btn);
        Intent shareButton = nextStarted(profile);
        assertEquals(Intent.ACTION_SENDTO, shareButton.getAction());
        // The share row and the share icon must produce the same text.
        assertEquals(share.getStringExtra(Intent.EXTRA_TEXT), shareButton.getStringExtra(Intent.EXTRA_TEXT));

        click(profile, R.id.logout_btn);
        // Logging out clears the GUID and opens a login screen that stays open. After that, the
        // home drawer's profile button leads to the login screen instead of the profile details.
        ActivityLogin login = follow(profile, ActivityLogin.class);
        assertEquals("", new AppInfo(context()).GetGUID());
        assertFalse(login.isFinishing());
        click(home, R.id.profile_btn);
        follow(home, ActivityProfile.class);
    }

    private static ActivityProfileCreate openSignUp() {
        ActivityLogin start = launch(ActivityLogin.class);
        click(start, R.id.register_txt);
        return follow(start, ActivityProfileCreate.class);
    }

    private static String fillSignUp(Activity signUp, String email, String password, String again) {
        type(signUp, R.id.firstname_txt, "Nell");
        type(signUp, R.id.lastname_txt, "Newman");
        type(signUp, R.id.email_txt, email);
        type(signUp, R.id.moible_txt, "07700900555");
        type(signUp, R.id.password_txt, password);
        type(signUp, R.id.re_password_txt, again);
        return email;
    }

    /**
     * The code must have at least four characters, one per box in order. For example, "1234" puts
     * 1, 2, 3 and 4 into the first to fourth boxes; a shorter code throws when substring runs past
     * its end.
     */
    private static void enterCode(Activity activation, String code) {
        int[] boxes = {R.id.first_edit, R.id.second_edit, R.id.three_edit, R.id.four_edit};
        for (int i = 0; i < 4; i++) {
            type(activation, boxes[i], code.substring(i, i + 1));
        }
        click(activation, R.id.activate_btn);
    }

    private static ActivityProfile openLogin() {
        ActivityLogin start = launch(ActivityLogin.class);
        click(start, R.id.login_txt);
        return follow(start, ActivityProfile.class);
    }

    private static void logIn(Activity login, String email, String password) {
        type(login, R.id.email_edittxt, email);
        type(login, R.id.password_edittxt, password);
        click(login, R.id.login_btn);
    }
}
