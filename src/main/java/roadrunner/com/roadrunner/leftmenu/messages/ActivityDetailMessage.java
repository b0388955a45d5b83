/*
 * Shows one notification in full, read from the shared Global.myMessegingInfo, which must already
 * hold the chosen message before this screen starts. init binds the views and fills them in one
 * pass: the severity picks an icon, an empty promo code or web link hides its row or button, and
 * getDate reformats the creation time. The more-info button passes the link to the web view screen
 * through Global.message_weblink rather than an intent extra.
 */
package roadrunner.com.roadrunner.leftmenu.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.text.SimpleDateFormat;
import java.util.Date;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.service.Global;

public class ActivityDetailMessage extends Activity {
    Button left_menu_btn, more_info_btn;
    TextView title_txt, description_txt, promotion_code_txt, date_txt;
    ImageView icon_img;
    RequestQueue queue;
    LinearLayout promo_linear;
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_menu_btn) {
                ActivityDetailMessage.this.finish();
                overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
            } else if (v.getId() == R.id.more_info_btn) {
                // The link is stored before the web view screen is started, so it is already set
                // when that screen is created.
                Global.message_weblink = Global.myMessegingInfo.MoreInfoWebLink;
                Intent intent = new Intent();
                intent.setClass(ActivityDetailMessage.this, ActivityWebview.class);
                ActivityDetailMessage.this.startActivity(intent);
                ActivityDetailMessage.this.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_message);
        init();
    }

    private void init() {
        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);
        promo_linear = (LinearLayout) findViewById(R.id.promo_linear);
        icon_img = (ImageView) findViewById(R.id.icon_img);
        date_txt = (TextView) findViewById(R.id.date_txt);
        title_txt = (TextView) findViewById(R.id.title_txt);
        description_txt = (TextView) findViewById(R.id.description_txt);
        promotion_code_txt = (TextView) findViewById(R.id.promotion_code_txt);
        more_info_btn = (Button) findViewById(R.id.more_info_btn);
        more_info_btn.setOnClickListener(onClickListener);
        // Severity is compared as text: "1", "2" and "3" each pick an icon, and any other value
        // leaves the icon view's layout background untouched.
        if (Global.myMessegingInfo.Severity.equals("1")) {
            icon_img.setBackgroundResource(R.drawable.m_alert);
        } else if (Global.myMessegingInfo.Severity.equals("2")) {
            icon_img.setBackgroundResource(R.drawable.m_info);
        } else if (Global.myMessegingInfo.Severity.equals("3")) {
            icon_img.setBackgroundResource(R.drawable.m_email);
        }
        // An empty promo code hides the whole promo_linear row rather than just clearing the code
        // text.
        if (Global.myMessegingInfo.PromoCode.equals("")) {
            promo_linear.setVisibility(View.GONE);
        } else {
            promo_linear.setVisibility(View.VISIBLE);
            promotion_code_txt.setText(Global.myMessegingInfo.PromoCode);
        }
        date_txt.setText(getDate(Global.myMessegingInfo.DateCreated));
        title_txt.setText(Global.myMessegingInfo.Title);
        description_txt.setText(Global.myMessegingInfo.Notification);
        // The more-info button is visible only when there is a link, so a click on it never stores
        // an empty link.
        if (Global.myMessegingInfo.MoreInfoWebLink.equals("")) {
            more_info_btn.setVisibility(View.GONE);
        } else {
            more_info_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns "yyyy-MM-ddTHH:mm:ss" into "dd/MM/yyyy hh:mm aa", so a time of 14:07 shows as "02:07
     * PM". If parsing fails, both parts stay empty and a single space is returned.
     */
    private String getDate(String dates) {
        // Parsing reads from the start of the string and ignores trailing text, so a value with
        // fractional seconds or a zone suffix after the seconds still parses.
        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String newDateStr = "";
        String newTimeStr = "";
        try {
            Date time = form.parse(dates);
            SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
            // hh gives a 12-hour clock from 01 to 12, and aa gives the AM/PM marker of the default
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
            newDateStr = postFormater.format(time);
            newTimeStr = sdf.format(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newDateStr + " " + newTimeStr;
    }
}
