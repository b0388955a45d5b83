/*
 * Fills the list of recently claimed promotions, one row per ViewRecentlyPromo. Each row shows the
 * claim date, the promotion text and the promotion image, which Picasso loads from its web link.
 * getView reuses recycled rows through the ViewHolder in each view's tag and rebinds the text, the
 * image and the click handler. Tapping a row copies the PromoCode into the shared
 * Global.promotionsInfo and opens ActivityPromoDetailPage with the boolean extra "is_claimed" set
 * to true. That extra sets this entry point apart from the all-promotions adapter, which sends no
 * extra.
 */
package roadrunner.com.roadrunner.listviewAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.sephiroth.android.library.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.leftmenu.promostion.ActivityPromoDetailPage;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.ViewRecentlyPromo;

@SuppressWarnings("deprecation")
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class ViewRecentlyListViewAdapter extends BaseAdapter {

    Context mContext;
    Activity act;
    LayoutInflater inflater;
    View convertview1;
    ImageView icon_img;
    RelativeLayout message_rel;
    TextView date_txt;
    TextView message_txt;
    Button go_btn;

    int layout, layout1;
    ArrayList<ViewRecentlyPromo> list = new ArrayList<ViewRecentlyPromo>();
    int  comp = 0;

    float width = 0, height = 0;
    ProgressDialog progDailog;

    // The list is held by reference, not copied. The ProgressDialog is created against the
    // activity but is not shown in this adapter.
    public ViewRecentlyListViewAdapter(Activity activity, Context context,
                                    int layout, ArrayList<ViewRecentlyPromo> listitem) {
        mContext = context;
        this.act = activity;
        inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout = layout;
        list.clear();
        list = listitem;

        progDailog = new ProgressDialog(act);
    }

    public int getCount() {
        return list.size();
    }

    public ViewRecentlyPromo getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    int temp_pos;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        temp_pos = pos;
        final ViewHolder holder;

        if (convertView == null) {

            // Inflating with the parent but not attaching gives the row the right layout params
            // while the list view adds it itself.
            convertView = inflater.inflate(R.layout.viewrecentlylist_item, parent,
                    false);

            holder = new ViewHolder();

            holder.message_rel = (RelativeLayout) convertView
                    .findViewById(R.id.message_rel);


            holder.icon_img = (ImageView) convertView.findViewById(R.id.icon_img);

            holder.date_txt = (TextView) convertView
                    .findViewById(R.id.date_txt);
            holder.message_txt = (TextView) convertView
                    .findViewById(R.id.message_txt);

            holder.go_btn = (Button) convertView.findViewById(R.id.go_btn);


            // The holder stored in the tag lets recycled rows skip the lookups. The cast in the
            // else branch depends on every such view having come from here.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A bad or null timestamp leaves just "Claimed: ".
        holder.date_txt.setText("Claimed: " + getDate(list.get(position).DateClaimed));
        // The Promotion field supplies the row text, while date_txt carries the claim date.
        holder.message_txt.setText(list.get(position).Promotion);

        // A non-empty link is loaded asynchronously into the image. An empty one clears the bitmap
        // so a recycled row does not show the previous item's picture. PromoImageWebLink must not
        // be null.
        if(!list.get(position).PromoImageWebLink.equals(""))
        {
            Picasso.with(mContext).load(list.get(pos).PromoImageWebLink).into(holder.icon_img);
        }
        else
        {
            holder.icon_img.setImageBitmap(null);
        }

        // The listener is reset on every bind so it always refers to the position now shown,
        // captured as pos.
        holder.message_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.promotionsInfo.PromoCode = list.get(pos).PromoCode;
                Intent intent = new Intent();
                intent.setClass(act, ActivityPromoDetailPage.class);
                // Marks the detail screen as opened from the claimed list. The promo code itself
                // travels through Global.promotionsInfo, not the Intent.
                intent.putExtra("is_claimed", true);
                act.startActivity(intent);
                act.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            }
        });

        return convertView;
    }

    // Caches the row's child views. go_btn is looked up but not bound in getView.
    public class ViewHolder {
        TextView date_txt, message_txt;
        Button go_btn;
        ImageView icon_img;
        RelativeLayout message_rel;
    }


    // Parses yyyy-MM-ddTHH:mm:ss and returns dd/MM/yyyy, ignoring any text after the seconds. If
    // parsing fails, the stack trace is printed and the result is empty.
    private String getDate(String dates) {

        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String newDateStr = "";
        try {

            Date date = form.parse(dates);


            SimpleDateFormat postFormater = new SimpleDateFormat(
                    "dd/MM/yyyy");


            newDateStr = postFormater.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return newDateStr;
    }

}
