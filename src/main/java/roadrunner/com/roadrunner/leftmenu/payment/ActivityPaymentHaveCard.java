package roadrunner.com.roadrunner.leftmenu.payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.listviewAdapter.CardListViewAdapter;
import roadrunner.com.roadrunner.service.Global;

/**
 * Saved cards of Global.paymentCardInfoList; a row's delete button opens Activity_Profile_CardDelet.
 */
public class ActivityPaymentHaveCard extends Activity {
    Button left_menu_btn;
    ListView card_listview;
    CardListViewAdapter adapter;
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_menu_btn) {
                ActivityPaymentHaveCard.this.finish();
                overridePendingTransition(R.anim.center, R.anim.bottom_out);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_payment_have_card);
        init();
    }

    /**
     * The delete screen removes the card from the shared list, so the rows are refreshed on
     * return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.center, R.anim.bottom_out);
    }

    private void init() {
        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);
        card_listview = (ListView) findViewById(R.id.card_listview);
        adapter = new CardListViewAdapter(this, this, Global.paymentCardInfoList);
        card_listview.setAdapter(adapter);
    }

}
