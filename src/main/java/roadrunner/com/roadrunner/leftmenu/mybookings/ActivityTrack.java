package roadrunner.com.roadrunner.leftmenu.mybookings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.service.Global;

/**
 * Driver tracking page of Global.track_link. The message and promotion more-info pages are this
 * page on another layout and link.
 */
public class ActivityTrack extends Activity {
    Button left_menu_btn;
    WebView webview;
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_menu_btn) {
                ActivityTrack.this.finish();
                overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
    }

    private void init() {
        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);
        webview = (WebView) findViewById(R.id.webview);
        // Links open inside this WebView rather than in a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(link());
    }

    protected int layout() {
        return R.layout.activity_track_webview;
    }

    protected String link() {
        return Global.track_link;
    }
}
