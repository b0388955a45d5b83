/*
 * Shows the current-promotions screen: a banner for the first promotion, a field for claiming a
 * code, and links to recent claims and to all promotions. Each onStart fetches the list with
 * getCurrentPromotions, which rebuilds the shared Global.promotionList and loads the first entry's
 * image into the banner. Tapping the banner copies that entry's code into Global.promotionsInfo
 * and opens ActivityPromoDetailPage, which reads it from there. onResume hides the claim controls
 * when AppInfo has no customer GUID. The claim button checks the code and the GUID before
 * getClaimPromotion posts them. All requests go through a Volley queue that onDestroy stops.
 */
package roadrunner.com.roadrunner.leftmenu.promostion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import it.sephiroth.android.library.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.com.dialog.showMessageDialog;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.Promotions;

public class ActivityPromotions extends Activity{

    Button left_menu_btn;
    EditText code_edittxt;
    Button claim_promotion_btn,view_all_promo_btn;
    TextView view_recent_claim_code_txt,view_recently_line;
    ImageView promo_img;
    WebView webview;
    RequestQueue queue;
    LinearLayout claim_edit_linear,view_recent_claim_code_linear;
    /**
     * One listener serves the back button, the banner, the claim button, the recent-claims text
     * and the view-all button, and it picks the action by view id.
     */
    public View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.left_menu_btn)
            {
                finish();
                // Uses the same exit animation as onBackPressed, so both ways out look alike.
                overridePendingTransition(R.anim.center, R.anim.bottom_out);
            }
            else if(v.getId()==R.id.promo_img)
            {
                // The banner only shows the first promotion, so only index 0 is used. A tap does
                // nothing when the list is empty, when the fetch has not finished yet, or when
                // that entry's PromoCode is empty.
                if(Global.promotionList.size()>0)
                {
                    if(!Global.promotionList.get(0).PromoCode.equals(""))
                    {
                        // ActivityPromoDetailPage reads the code from Global.promotionsInfo in its
                        // onCreate, so it must be written before startActivity.
                        Global.promotionsInfo.PromoCode=Global.promotionList.get(0).PromoCode;

                        Intent intent=new Intent();
                        intent.setClass(ActivityPromotions.this,ActivityPromoDetailPage.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                    }

                }
            }
            else if(v.getId()==R.id.claim_promotion_btn)
            {
                AppInfo info=new AppInfo(ActivityPromotions.this);
                String guid=info.GetGUID();

                // The checks run in order, so an empty code field triggers the code prompt before
                // the GUID is checked. For example, a user with no GUID who leaves the field empty
                // sees "Please input the promo code".
                if(!code_edittxt.getText().toString().equals("")) {
                    if(!guid.equals("")) {
                        // Only the code is URL-encoded; the API key and GUID are appended as they
                        // are.
                        String query = "APIKey=" + Global.apiKey + "&promoCode=" + Uri.encode(code_edittxt.getText().toString()) + "&customerGuid=" + guid;
                        getClaimPromotion(query);
                    }
                    else
                    {
                        showDialogMsg("you have not customerGuid id");
                    }
                }
                else
                {
                    showDialogMsg("Please input the promo code");
                }
            }
            else if(v.getId()==R.id.view_recent_claim_code_txt)
            {
                Intent intent=new Intent();
                intent.setClass(ActivityPromotions.this,ActivityViewRecently.class);
                startActivity(intent);
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            }
            else if(v.getId()==R.id.view_all_promo_btn)
            {
                Intent intent=new Intent();
                intent.setClass(ActivityPromotions.this,ActivityViewAllPromo.class);
                startActivity(intent);
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads so it does no more work after the screen is gone;
        // each onCreate builds a new queue.
        queue.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_promotions);
        queue = Volley.newRequestQueue(this);
        init();

    }

    @Override
    protected void onStart() {
        super.onStart();

        Global.dialog=new CustomProgressDialog(ActivityPromotions.this);
        String query="APIKey="+Global.apiKey;
        // Runs on every start, including when the user returns from the detail, recent or
        // all-promotions screens, so the banner and Global.promotionList are refreshed each time.
        getCurrentPromotions(query);
    }

    @Override
    protected void onResume() {
        super.onResume();


        AppInfo info=new AppInfo(ActivityPromotions.this);
        // Claiming needs a customer GUID, so without one both the claim field and the
        // recent-claims link are hidden. The check runs on every resume, not once in init.
        if(info.GetGUID().equals(""))
        {
            claim_edit_linear.setVisibility(View.GONE);
            view_recent_claim_code_linear.setVisibility(View.GONE);

        }
        else
        {
            claim_edit_linear.setVisibility(View.VISIBLE);
            view_recent_claim_code_linear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The transition override after finishing swaps in the same exit animation that the left
        // menu button uses.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.center, R.anim.bottom_out);
    }

    private void init()
    {
        left_menu_btn=(Button)findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);
        claim_edit_linear=(LinearLayout)findViewById(R.id.claim_edit_linear);
        view_recent_claim_code_linear=(LinearLayout)findViewById(R.id.view_recent_claim_code_linear);
        // Starts visible; onResume then sets the final visibility of both layouts from the GUID.
        claim_edit_linear.setVisibility(View.VISIBLE);

        promo_img=(ImageView)findViewById(R.id.promo_img);
        promo_img.setOnClickListener(onClickListener);

        code_edittxt=(EditText)findViewById(R.id.code_edittxt);
        claim_promotion_btn=(Button)findViewById(R.id.claim_promotion_btn);
        view_all_promo_btn=(Button)findViewById(R.id.view_all_promo_btn);
        view_recent_claim_code_txt=(TextView)findViewById(R.id.view_recent_claim_code_txt);
        claim_promotion_btn.setOnClickListener(onClickListener);
        view_all_promo_btn.setOnClickListener(onClickListener);
        view_recent_claim_code_txt.setOnClickListener(onClickListener);

    }

    public void showDialogMsg(String msg)
    {
        // A plain AlertDialog whose OK button only cancels it. It is used for the local input
        // checks and for server failure messages from getCurrentPromotions.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    // Formats a server timestamp as dd/MM/yyyy; returns "" if it cannot be parsed.
    private String getDate(String dates)
    {

        // Parsing and formatting both use the default zone, so the day is not shifted; parse
        // ignores any text after the seconds, and a failure leaves the result empty.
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

    public void getCurrentPromotions(String query)
    {

        // This replaces the dialog that onStart just stored in Global.dialog. Both listeners close
        // whichever dialog Global.dialog holds when the reply arrives.
        Global.dialog=new CustomProgressDialog(ActivityPromotions.this);
        Global.dialog.showProgressDialog("");

        StringRequest requests=new StringRequest(Request.Method.GET, "https://api.promo-backend.example/api/v1/Promotion/Get/CurrentPromotions?"+query, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log",response);
                try
                {
                    JSONObject jobj=new JSONObject(response);
                    // getString renders a boolean as text, so the comparison works for a JSON true
                    // or a "true" string.
                    String tmp=jobj.getString("IsSuccess");
                    if(tmp.equals("true"))
                    {
                        // The array is read back from its string form and reparsed before the
                        // loop.
                        tmp=jobj.getString("Promotions");
                        JSONArray jarray=new JSONArray(tmp);
                        // The list is cleared only after a successful reply, so a failed or
                        // errored fetch leaves the previous list in place for the banner tap.
                        Global.promotionList.clear();
                        for(int i=0;i<jarray.length();i++)
                        {
                            // Every field is read with getString, which throws if the key is
                            // absent. The loop then stops with the earlier entries already added,
                            // and the banner is not updated. Non-string values are stored as text,
                            // so a number 5 becomes "5".
                            jobj=jarray.getJSONObject(i);
                            Promotions p = new Promotions();
                            p.PromotionId=jobj.getString("PromotionId");
                            p.Title=jobj.getString("Title");
                            p.Promotion=jobj.getString("Promotion");
                            p.PromoCode=jobj.getString("PromoCode");
                            p.MoreInfoWebLink=jobj.getString("MoreInfoWebLink");
                            p.PromoImageWebLink=jobj.getString("PromoImageWebLink");
                            p.Category=jobj.getString("Category");
                            p.DateCreated=jobj.getString("DateCreated");
                            p.Type=jobj.getString("Type");
                            p.Value=jobj.getString("Value");
                            p.Starts=jobj.getString("Starts");
                            p.Expires=jobj.getString("Expires");
                            p.IsExpired=jobj.getString("IsExpired");
                            p.CreatedBy=jobj.getString("CreatedBy");
                            p.IsPublic=jobj.getString("IsPublic");
                            p.IsCorporate=jobj.getString("IsCorporate");
                            p.AllowMultiple=jobj.getString("AllowMultiple");
                            p.LimitForPromotion=jobj.getString("LimitForPromotion");
                            p.LimitForCustomer=jobj.getString("LimitForCustomer");
                            p.TriggerEmail=jobj.getString("TriggerEmail");
                            p.EmailContent=jobj.getString("EmailContent");
                            p.EmailAttachmentLink=jobj.getString("EmailAttachmentLink");
                            Global.promotionList.add(p);
                        }
                        // Only the first promotion drives the banner. An empty image link gives a
                        // grey background, and otherwise Picasso loads the image asynchronously.
                        if(Global.promotionList.size()>0)
                        {
                            if(Global.promotionList.get(0).PromoImageWebLink.equals(""))
                            {
                                promo_img.setBackgroundColor(Color.GRAY);
                            }
                            else
                            {
                                Picasso.with(ActivityPromotions.this)
                                        .load(Global.promotionList.get(0).PromoImageWebLink)
                                        .into(promo_img);
                            }
                        }
                    }
                    else
                    {
                        // A failure reported by the server shows its Message in an AlertDialog.
                        showDialogMsg(jobj.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Global.dialog.closeProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Network errors and timeouts close the dialog silently and leave the previous
                // banner and list.
                Global.dialog.closeProgressDialog();
            }
        }){
        };
        // The first attempt waits 25000 ms, and one retry with multiplier 1 waits 25000 + 25000 ×
        // 1 = 50000 ms, twice the detail screen's waits.
        int socketTimeout = 25000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        requests.setRetryPolicy(policy);
        queue.add(requests);
    }
    public void getClaimPromotion(String query)
    {
        Global.dialog=new CustomProgressDialog(ActivityPromotions.this);
        Global.dialog.showProgressDialog("");

        // The claim is a POST with the parameters in the query string and no body.
        StringRequest requests=new StringRequest(Request.Method.POST, "https://api.promo-backend.example/api/v1/Promotion/Post/ClaimPromotion?"+query, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log",response);
                if(response!=null) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        String tmp = jobj.getString("IsSuccess");
                        // On success the recent-claims list opens on top of this screen, which is
                        // not finished.
                        if (tmp.equals("true")) {
                            Intent intent = new Intent();
                            intent.setClass(ActivityPromotions.this, ActivityViewRecently.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                        } else {
                            // A fresh showMessageDialog is built here instead of using
                            // Global.msgDialog, which this screen never sets.
                            showMessageDialog messageDialog = new showMessageDialog(ActivityPromotions.this);
                            messageDialog.showDialog(jobj.getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The close sits outside the null check and the try, so the dialog is dismissed
                // even when parsing fails.
                Global.dialog.closeProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Global.dialog.closeProgressDialog();
            }
        }){
        };
        int socketTimeout = 25000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        requests.setRetryPolicy(policy);
        queue.add(requests);
    }
}
