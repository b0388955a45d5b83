/*
 * First booking-confirmation screen, which asks whether a return trip is also wanted. Tapping one
 * of two text views records the answer in Global.is_have_return_booking and opens either the
 * return-booking screen or the payment screen. This screen then finishes itself. On creation it
 * also puts a progress dialog bound to this activity into Global.dialog. It keeps a Volley request
 * queue from onCreate until onDestroy stops it.
 */
package roadrunner.com.roadrunner.bookconfirm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.Global;

public class ActivityBookingConfirm extends Activity{
    Button left_menu_btn;
    TextView book_return_txt;
    TextView no_book_return_txt;
    View view;
    RequestQueue queue;

    /**
     * 活动创建，首次被系统创建。做一些数据初始化的工作
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_confirm);
        // Global.dialog is static, so this replaces any dialog left by an earlier screen with one
        // tied to this activity.
        Global.dialog = new CustomProgressDialog(this);
        init();

        queue = Volley.newRequestQueue(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue must have been set in onCreate before this runs, or this call fails.
        queue.stop();
    }
    /**
     *
     * 初始化组件内容
     * */
    private void init(){

        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);
        // The menu button gets the listener but is hidden, and its branch in onClick does nothing.
        left_menu_btn.setVisibility(View.GONE);
        book_return_txt = (TextView) findViewById(R.id.book_return_txt);
        no_book_return_txt = (TextView) findViewById(R.id.no_book_return_txt);
        book_return_txt.setOnClickListener(onClickListener);
        no_book_return_txt.setOnClickListener(onClickListener);


    }
    /**
     *
     * 组件监听事件,当点击后可实现不同的响应
     * */
    public View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.left_menu_btn){
            }else if(v.getId()==R.id.book_return_txt){
                // The flag is set before the next screen starts so that screen can read the choice
                // from Global.
                Global.is_have_return_booking =true;
                Intent intent = new Intent();
                intent.setClass(ActivityBookingConfirm.this,ActivityBookingReturnBooking.class);
                startActivity(intent);
                // The custom transition is applied after startActivity so it animates this switch.
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                // Finishing removes this screen, so pressing back from the next one does not
                // return here.
                finish();
            }else if(v.getId()==R.id.no_book_return_txt){
                Global.is_have_return_booking =false;
                Intent intent = new Intent();
                intent.setClass(ActivityBookingConfirm.this,ActivityBookingConfirmPayment.class);
                startActivity(intent);
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                finish();
            }
        }
    };


}
