/*
 * Shows one promotion's details and lets the user claim its code. onCreate reads the is_claimed
 * extra and binds the views in init. It then calls getDetailInfo with the promo code that the
 * launching screen left in Global.promotionsInfo, and the reply fills the title, expiry,
 * description, editable code field, image and optional more-info link. Pressing claim sends the
 * code field's text and the customer GUID to getClaimPromotion, which opens ActivityViewRecently
 * on success. Both requests share one Volley queue and a progress dialog held in Global, and
 * server failure messages go through the Global.msgDialog created in onCreate.
 */
package roadrunner.com.roadrunner.leftmenu.promostion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import it.sephiroth.android.library.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.com.dialog.showMessageDialog;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;

public class ActivityPromoDetailPage extends Activity {

    Button left_menu_btn;
    TextView have_claimed_txt,title_txt,expir_txt,description_txt,use_code,use_code_txt,claimed_line;
    EditText claim_code_edit;
    Button claim_btn;
    TextView view_more_info_txt;
    ImageView promo_img;
    LinearLayout view_more_info_linear,claim_linear;
    RequestQueue queue;
    /**
     * Copied from the launching Intent's is_claimed extra in onCreate. init reads it to choose
     * between the claim form and the already-claimed text, so it must be set before init runs.
     */
    boolean is_claimed=false;
    /**
     * One listener serves the back button, the claim button and the more-info text, and it picks
     * the action by the clicked view's id.
     */
    public View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.left_menu_btn)
            {
                finish();
                overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
            }
            else if(v.getId()==R.id.claim_btn)
            {
                AppInfo info=new AppInfo(ActivityPromoDetailPage.this);
                String guid=info.GetGUID();

                // The typed code is URL-encoded so characters such as & or spaces cannot split the
                // query, while the API key and GUID are appended as they are. The field starts out
                // holding the promotion's PromoCode from getDetailInfo, but the user can edit it
                // before claiming.
                String query="APIKey="+Global.apiKey+"&promoCode="+Uri.encode(claim_code_edit.getText().toString())+"&customerGuid="+guid;
                getClaimPromotion(query);
            }
            else if(v.getId()==R.id.view_more_info_txt)
            {
                Intent intent=new Intent();
                // No extras are passed; getDetailInfo has already put the link in
                // Global.MoreInfoWebLink.
                intent.setClass(ActivityPromoDetailPage.this,ActivityPromotionWebView.class);
                startActivity(intent);
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_detail_page);
        queue = Volley.newRequestQueue(this);
        // Created before the request because the response handlers show server messages through
        // Global.msgDialog.
        Global.msgDialog=new showMessageDialog(ActivityPromoDetailPage.this);
        is_claimed=getIntent().getBooleanExtra("is_claimed",false);
        // init must run after is_claimed is read and before the request goes out, because the
        // response handler writes into the views it binds.
        init();

        // Global.promotionsInfo.PromoCode must be set by the screen that starts this one, as
        // ActivityPromotions does when its banner is tapped.
        String query="APIKey="+Global.apiKey+"&promoCode="+Uri.encode(Global.promotionsInfo.PromoCode);
        getDetailInfo(query);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppInfo info=new AppInfo(ActivityPromoDetailPage.this);
        if(info.GetGUID().equals(""))
        {

        }
        else
        {

        }
    }

    private void init()
    {
        left_menu_btn=(Button)findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);

        title_txt=(TextView)findViewById(R.id.title_txt);
        expir_txt=(TextView)findViewById(R.id.expir_txt);
        description_txt=(TextView)findViewById(R.id.description_txt);
        use_code=(TextView)findViewById(R.id.use_code);
        use_code_txt=(TextView)findViewById(R.id.use_code_txt);

        view_more_info_txt=(TextView)findViewById(R.id.view_more_info_txt);
        view_more_info_txt.setOnClickListener(onClickListener);

        claim_btn=(Button)findViewById(R.id.claim_btn);
        claim_btn.setOnClickListener(onClickListener);


        view_more_info_linear=(LinearLayout)findViewById(R.id.view_more_info_linear);
        claim_linear=(LinearLayout)findViewById(R.id.claim_linear);
        claim_code_edit=(EditText)findViewById(R.id.claim_code_edit);
        have_claimed_txt=(TextView)findViewById(R.id.have_claimed_txt);
        if(is_claimed)
        {
            claim_linear.setVisibility(View.GONE);
            have_claimed_txt.setVisibility(View.VISIBLE);
        }
        else
        {
            claim_linear.setVisibility(View.VISIBLE);
            have_claimed_txt.setVisibility(View.GONE);
        }

        // Stays hidden until getDetailInfo finds that the promotion has a non-empty
        // MoreInfoWebLink.
        view_more_info_linear.setVisibility(View.GONE);
        promo_img=(ImageView)findViewById(R.id.promo_img);

        use_code.setText("");
        expir_txt.setTypeface(null, Typeface.ITALIC);
    }
    // Formats a server timestamp as dd/MM/yyyy; returns "" if it cannot be parsed.
    private String getDate(String dates)
    {

        // Parsing and formatting both use the default time zone, so the calendar day is kept as
        // sent. DateFormat.parse(String) reads from the start and ignores trailing text, so a
        // value with fractional seconds still parses. A null or malformed value throws, and the
        // catch leaves the result empty.
        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String newDateStr="";
        try
        {
            Date time = form.parse(dates);

            SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
            newDateStr = postFormater.format(time);
        }catch (Exception e)
        {
            e.printStackTrace();
        }


        return newDateStr;
    }

    public void getDetailInfo(String query)
    {

        // The new dialog replaces whatever Global.dialog held, and both listeners close the one
        // stored there when the reply comes back.
        Global.dialog=new CustomProgressDialog(ActivityPromoDetailPage.this);
        Global.dialog.showProgressDialog("");

        StringRequest requests=new StringRequest(Request.Method.GET, "https://api.promo-backend.example/api/v1/Promotion/Get/PromotionFromCode?"+query, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log",response);
                try
                {
                    // getString renders any JSON value as text, so IsSuccess matches "true"
                    // whether the server sends a boolean or a string.
                    JSONObject jobj=new JSONObject(response);
                    String tmp=jobj.getString("IsSuccess");
                    if(tmp.equals("true"))
                    {
                        // The nested Promotion object is read back as a string, reparsed, and the
                        // result replaces the outer object in jobj.
                        tmp=jobj.getString("Promotion");
                        jobj=new JSONObject(tmp);
                        title_txt.setText(jobj.getString("Title"));
                        expir_txt.setText("Expires "+getDate(jobj.getString("Expires")));
                        description_txt.setText(jobj.getString("Promotion"));
                        // Pre-fills the editable field that the claim button later sends, so the
                        // user can claim without typing.
                        claim_code_edit.setText(jobj.getString("PromoCode"));

                        promo_img=(ImageView)findViewById(R.id.promo_img);

                        Global.MoreInfoWebLink=jobj.getString("MoreInfoWebLink");
                        if(Global.MoreInfoWebLink.equals(""))
                        {
                            view_more_info_linear.setVisibility(View.GONE);
                        }
                        else
                        {
                            view_more_info_linear.setVisibility(View.VISIBLE);
                        }
                        // An empty image link leaves a grey placeholder; otherwise Picasso loads
                        // the image into the view asynchronously.
                        if(jobj.getString("PromoImageWebLink").equals(""))
                        {
                            promo_img.setBackgroundColor(Color.GRAY);
                        }
                        else
                        {
                            Picasso.with(ActivityPromoDetailPage.this)
                                    .load(jobj.getString("PromoImageWebLink"))
                                    .into(promo_img);
                        }
                    }
                    else
                    {
                        // When IsSuccess is not "true", the server's Message is shown instead of
                        // the details.
                        Global.msgDialog.showDialog(jobj.getString("Message"));
                    }
                } catch (JSONException e) {
                    // A missing key or malformed JSON stops filling the views part way, and the
                    // user sees no message. The progress dialog still closes below.
                    e.printStackTrace();
                }

                Global.dialog.closeProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures and timeouts only dismiss the progress dialog; no error is
                // shown.
                Global.dialog.closeProgressDialog();
            }
        }){
        };
        // With one retry and a backoff multiplier of 1, the first attempt waits 12500 ms and the
        // retry waits 12500 + 12500 × 1 = 25000 ms before the error listener runs.
        int socketTimeout = 12500;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        requests.setRetryPolicy(policy);
        queue.add(requests);
    }
    public void getClaimPromotion(String query)
    {
        Global.dialog=new CustomProgressDialog(ActivityPromoDetailPage.this);
        Global.dialog.showProgressDialog("");

        // The claim is a POST with every parameter in the query string and no body.
        StringRequest requests=new StringRequest(Request.Method.POST, "https://api.promo-backend.example/api/v1/Promotion/Post/ClaimPromotion?"+query, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log",response);
                if(response!=null) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        String tmp = jobj.getString("IsSuccess");
                        // On success the recently-claimed list opens on top, and this screen stays
                        // on the back stack because it is not finished.
                        if (tmp.equals("true")) {
                            Intent intent = new Intent();
                            intent.setClass(ActivityPromoDetailPage.this, ActivityViewRecently.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                        } else {
                            tmp = jobj.getString("Message");
                            Global.msgDialog.showDialog(tmp);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Global.dialog.closeProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Global.dialog.closeProgressDialog();
            }
        }){
        };
        int socketTimeout = 12500;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        requests.setRetryPolicy(policy);
        queue.add(requests);
    }
}
