package roadrunner.com.roadrunner.leftmenu.payment;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.leftmenu.ActivityAbout;

/**
 * Payment page for a customer with no saved card; its text is in the layout.
 */
public class ActivityPaymentNoCard extends ActivityAbout {

    @Override
    protected int layout() {
        return R.layout.activity_menu_payment_nocard;
    }
}
