/*
 * Drives the promotions screens through Robolectric. Each test signs in and calls openPromotions,
 * then clicks views and hands each newly started screen to follow. Text and visibility are
 * asserted only after waitUntil has seen the data arrive. The helpers shown and claimedRows hold
 * those waits, so no assertion reads a page that is still empty.
 */
package roadrunner.com.roadrunner.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import roadrunner.com.roadrunner.AppTestCase;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.bookingasap.ActivityPickMeUpAsap;
import roadrunner.com.roadrunner.leftmenu.promostion.ActivityPromoDetailPage;
import roadrunner.com.roadrunner.leftmenu.promostion.ActivityPromotionWebView;
import roadrunner.com.roadrunner.leftmenu.promostion.ActivityPromotions;
import roadrunner.com.roadrunner.leftmenu.promostion.ActivityViewAllPromo;
import roadrunner.com.roadrunner.leftmenu.promostion.ActivityViewRecently;
import roadrunner.com.roadrunner.service.Global;

/** Promotions from the home screen's drawer: the first promotion, claiming codes, the claimed list and every current promotion. */
public class PromotionsTest extends AppTestCase {

    @Test
    public void firstPromotionOpensItsDetailWhichLinksMoreInfoAndClaimsIt() {
        signIn();
        ActivityPromotions promotions = openPromotions();
        ImageView image = (ImageView) promotions.findViewById(R.id.promo_img);
        // The image is clicked only once it has a drawable, which means the promotion behind it
        // has been loaded.
        waitUntil(() -> image.getDrawable() != null);
        click(promotions, R.id.promo_img);
        ActivityPromoDetailPage detail = shown(follow(promotions, ActivityPromoDetailPage.class), "10% off your first ride");
        assertEquals("Expires 31/12/2035", text(detail, R.id.expir_txt));
        assertEquals("Welcome! Take 10% off the fare of your first ride booked in the app.", text(detail, R.id.description_txt));
        // An unclaimed promotion hides the claimed label. The second test checks the opposite
        // case, where a promotion opened from the claimed list shows it.
        assertEquals(View.GONE, detail.findViewById(R.id.have_claimed_txt).getVisibility());

        click(detail, R.id.view_more_info_txt);
        ActivityPromotionWebView page = follow(detail, ActivityPromotionWebView.class);
        assertEquals("https://api.promo-backend.example/Pages/Promotion/WELCOME10",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // Claiming from the detail page leads to the claimed list. The list must hold exactly one
        // row, and that row shows the promotion's description as its message.
        click(detail, R.id.claim_btn);
        View row = claimedRows(follow(detail, ActivityViewRecently.class), 1).getChildAt(0);
        assertEquals("Welcome! Take 10% off the fare of your first ride booked in the app.", text(row, R.id.message_txt));
    }

    @Test
    public void typedCodeIsClaimedAndItsClaimedRowOpensTheDetailAsClaimed() {
        signIn();
        ActivityPromotions promotions = openPromotions();
        type(promotions, R.id.code_edittxt, "AIRPORT5");
        click(promotions, R.id.claim_promotion_btn);
        ActivityViewRecently recently = follow(promotions, ActivityViewRecently.class);
        ListView claimed = claimedRows(recently, 1);
        assertEquals("£5 off any ride to or from an airport.", text(claimed.getChildAt(0), R.id.message_txt));

        // The click goes to the row's message_rel view, since that view carries the handler that
        // opens the detail page.
        claimed.getChildAt(0).findViewById(R.id.message_rel).performClick();
        ActivityPromoDetailPage detail = shown(follow(recently, ActivityPromoDetailPage.class), "£5 off airport transfers");
        // A promotion reached from the claimed list is shown as claimed. Its claim section and its
        // more-info section are both hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.have_claimed_txt).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.claim_linear).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.view_more_info_linear).getVisibility());
    }

    @Test
    public void viewAllListsEveryCurrentPromotionAndARowOpensItsDetail() {
        signIn();
        ActivityPromotions promotions = openPromotions();
        click(promotions, R.id.view_all_promo_btn);
        ActivityViewAllPromo all = follow(promotions, ActivityViewAllPromo.class);
        ListView list = (ListView) all.findViewById(R.id.listview);
        // The list must show exactly two current promotions before a row is touched. The airport
        // promotion is expected at index 1.
        waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.all_rel).performClick();
        ActivityPromoDetailPage detail = shown(follow(all, ActivityPromoDetailPage.class), "£5 off airport transfers");
        assertEquals("AIRPORT5", text(detail, R.id.claim_code_edit));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.claim_linear).getVisibility());
    }

    @Test
    public void unknownOrAlreadyClaimedCodeShowsTheRefusal() {
        signIn();
        ActivityPromotions promotions = openPromotions();
        type(promotions, R.id.code_edittxt, "NOSUCHCODE");
        click(promotions, R.id.claim_promotion_btn);
        // The refusal dialog is dismissed with its OK button so that the next code can be typed
        // and claimed.
        dialogShowing("The promotion code NOSUCHCODE is not valid.").findViewById(R.id.dialog_ok_btn).performClick();

        type(promotions, R.id.code_edittxt, "WELCOME10");
        click(promotions, R.id.claim_promotion_btn);
        follow(promotions, ActivityViewRecently.class);
        // WELCOME10 is still in the field, so this second claim repeats a code that has already
        // been claimed.
        click(promotions, R.id.claim_promotion_btn);
        dialogShowing("You have already claimed the promotion WELCOME10.");
        // A refused claim must not open another screen, so nothing is left waiting to start.
        assertEquals(null, shadowOf(promotions).getNextStartedActivity());

        // a detail page for a code the server does not know shows the server's reason
        Global.promotionsInfo.PromoCode = "NOSUCHCODE";
        // The code is set on Global before launch, and the detail page fetches the promotion from
        // it.
        launch(ActivityPromoDetailPage.class);
        dialogShowing("The promotion code NOSUCHCODE is not valid.");
    }

    private static ActivityPromotions openPromotions() {
        // The device location is set before the home screen launches.
        deviceLocation(true, 51.5074, -0.1278);
        ActivityPickMeUpAsap home = launch(ActivityPickMeUpAsap.class);
        click(home, R.id.left_menu_btn);
        click(home, R.id.promotions_btn);
        ActivityPromotions promotions = follow(home, ActivityPromotions.class);
        // The code entry row must be visible, because the claim tests type into it.
        assertEquals(View.VISIBLE, promotions.findViewById(R.id.claim_edit_linear).getVisibility());
        return promotions;
    }

    /** Waits until the detail page shows the fetched promotion's title. */
    private static ActivityPromoDetailPage shown(ActivityPromoDetailPage detail, String title) {
        waitUntil(() -> text(detail, R.id.title_txt).equals(title));
        return detail;
    }

    private static ListView claimedRows(ActivityViewRecently claimed, int count) {
        ListView list = (ListView) claimed.findViewById(R.id.view_recently_listview);
        // The count must match exactly, so a list holding more rows than count never satisfies the
        // wait.
        waitUntil(() -> list.getChildCount() == count);
        return list;
    }

    private static String text(View view, int id) {
        // This throws if id names no view or a view that is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
