/*
 * Fills the promotions list, one row per Promotions item, with each row showing only the promotion
 * image, which Picasso loads from its web link. The two text fields are cleared on every bind.
 * getView reuses recycled rows through the ViewHolder kept in each view's tag. Tapping a row
 * copies the promotion's PromoCode into the existing Global.promotionsInfo object and opens
 * ActivityPromoDetailPage, with no extras in the Intent.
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
import roadrunner.com.roadrunner.service.Promotions;

@SuppressWarnings("deprecation")
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class ViewAllPromoListViewAdapter extends BaseAdapter {

    Context mContext;
    Activity act;
    LayoutInflater inflater;
    View convertview1;

    int layout, layout1;
    ArrayList<Promotions> list = new ArrayList<Promotions>();
    int  comp = 0;

    float width = 0, height = 0;
    ProgressDialog progDailog;

    // The caller's list is kept by reference, so the adapter and caller share one list. The
    // clear() call only empties the field's initial list.
    public ViewAllPromoListViewAdapter(Activity activity, Context context,
                                    int layout, ArrayList<Promotions> listitem) {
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

    public Promotions getItem(int position) {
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

            // The parent supplies layout params, but attachToRoot is false because the list view
            // attaches the row itself.
            convertView = inflater.inflate(R.layout.viewallpromo_listviewitem, parent,
                    false);

            holder = new ViewHolder();

            holder.all_rel = (RelativeLayout) convertView.findViewById(R.id.all_rel);
            holder.icon_img = (ImageView) convertView.findViewById(R.id.icon_img);
            holder.title_txt = (TextView) convertView.findViewById(R.id.title_txt);
            holder.promotion_txt = (TextView) convertView.findViewById(R.id.promotion_txt);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are blanked on every bind, so a recycled row never shows text left from an
        // earlier item.
        holder.title_txt.setText("");
        holder.promotion_txt.setText("");
        // An empty link clears the image so a recycled row does not keep the previous promotion's
        // picture. A non-empty link is loaded asynchronously by Picasso into the view.
        // PromoImageWebLink must not be null, since equals is called on it.
        if(list.get(position).PromoImageWebLink.equals(""))
        {
            holder.icon_img.setImageBitmap(null);
        }
        else
        {
            Picasso.with(mContext).load(list.get(position).PromoImageWebLink).into(holder.icon_img);
        }

        // Only PromoCode is overwritten; Global.promotionsInfo must already exist, and its other
        // fields keep their earlier values.
        holder.all_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.promotionsInfo.PromoCode = list.get(pos).PromoCode;
                Intent intent = new Intent();
                intent.setClass(act, ActivityPromoDetailPage.class);
                act.startActivity(intent);
                act.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            }
        });

        return convertView;
    }

    // Caches the row's child views, stored in the row's tag so rebinding skips the findViewById
    // lookups.
    public class ViewHolder {
        ImageView icon_img;
        TextView title_txt, promotion_txt;
        RelativeLayout all_rel;
    }


    // Turns a yyyy-MM-ddTHH:mm:ss timestamp into dd/MM/yyyy and ignores any text after the
    // seconds. If parsing fails, the exception is printed and an empty string is returned. getView
    // in this adapter does not call it.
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
