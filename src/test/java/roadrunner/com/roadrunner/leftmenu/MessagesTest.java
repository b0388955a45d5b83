/*
 * Opens the message list from the home drawer and waits for its four notifications, newest first.
 * It then checks each row's date, text and icon, where the icon is identified by the resource id
 * its background drawable was built from. Two rows are then opened: the plain welcome message,
 * whose more-info button is hidden, and the offer, whose details and more-info web page are
 * checked.
 */
package roadrunner.com.roadrunner.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import roadrunner.com.roadrunner.AppTestCase;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.bookingasap.ActivityPickMeUpAsap;
import roadrunner.com.roadrunner.leftmenu.messages.ActivityDetailMessage;
import roadrunner.com.roadrunner.leftmenu.messages.ActivityMessage;
import roadrunner.com.roadrunner.leftmenu.messages.ActivityWebview;

/** Messages from the home screen's drawer: the notifications, one message's details and its more-info page. */
public class MessagesTest extends AppTestCase {

    @Test
    public void listsNotificationsAndOpensDetailsAndMoreInfo() {
        deviceLocation(true, 51.5074, -0.1278);
        ActivityPickMeUpAsap home = launch(ActivityPickMeUpAsap.class);
        click(home, R.id.left_menu_btn);
        click(home, R.id.messsage_btn);
        ActivityMessage messages = follow(home, ActivityMessage.class);
        ListView list = (ListView) messages.findViewById(R.id.messsage_listview);
        // The rows come from an asynchronous load, so the test waits until all four are on screen
        // before reading them.
        waitUntil(() -> list.getChildCount() == 4);
        // newest first: road closures (alert), snow warning (alert), welcome offer (e-mail), welcome (info)
        String[][] rows = {{"10/01/2025", "Road closures in central London"}, {"05/01/2025", "Snow warning"},
                {"03/01/2024", "Your welcome offer"}, {"02/01/2024", "Welcome to the app"}};
        int[] icons = {R.drawable.m_alert, R.drawable.m_alert, R.drawable.m_email, R.drawable.m_info};
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.date_txt)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.message_txt)).getText().toString());
            assertEquals(icons[i], shadowOf(row.findViewById(R.id.icon_img).getBackground()).getCreatedFromResId());
        }

        // The last row is the oldest message, of the info kind, and its details have no more-info
        // button.
        list.getChildAt(3).findViewById(R.id.message_rel).performClick();
        ActivityDetailMessage plain = follow(messages, ActivityDetailMessage.class);
        assertEquals("Welcome to the app", text(plain, R.id.title_txt));
        assertEquals(View.GONE, plain.findViewById(R.id.more_info_btn).getVisibility());

        list.getChildAt(2).findViewById(R.id.message_rel).performClick();
        ActivityDetailMessage offer = follow(messages, ActivityDetailMessage.class);
        assertEquals("Your welcome offer", text(offer, R.id.title_txt));
        assertEquals("Claim 10% off your first ride with the code WELCOME10.", text(offer, R.id.description_txt));
        // The details screen shows the date followed by a 12-hour time, unlike the list, which
        // shows the date alone.
        assertEquals("03/01/2024 12:00 PM", text(offer, R.id.date_txt));
        assertEquals(R.drawable.m_email, shadowOf(offer.findViewById(R.id.icon_img).getBackground()).getCreatedFromResId());
        click(offer, R.id.more_info_btn);
        // The more-info page must load the notification page for this message into its WebView.
        ActivityWebview page = follow(offer, ActivityWebview.class);
        assertEquals("https://api.taxi-backend.example/Pages/Notification/2",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
