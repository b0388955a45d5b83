/*
 * Fills a list of messages, one row per MyMesseging item, with a formatted creation date, the
 * title and a severity icon. The list view calls getCount and getView. getView reuses recycled row
 * views through the ViewHolder kept in each view's tag and rebinds their contents on every call.
 * Tapping a row puts the chosen message into the static Global.myMessegingInfo field and then
 * opens ActivityDetailMessage; the Intent itself carries no extras.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.leftmenu.messages.ActivityDetailMessage;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.MyMesseging;

@SuppressWarnings("deprecation")
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class MessegingListViewAdapter extends BaseAdapter {

    Context mContext;
    Activity act;
    LayoutInflater inflater;
    View convertview1;
    LinearLayout message_rel;
    TextView date_txt;
    TextView message_txt;
    Button go_btn;

    int layout, layout1;
    ArrayList<MyMesseging> list = new ArrayList<MyMesseging>();
    int  comp = 0;

    float width = 0, height = 0;
    ProgressDialog progDailog;

    // The adapter keeps the caller's list reference rather than a copy, so both share the same
    // items. The clear() call beforehand only empties the field's initial list.
    public MessegingListViewAdapter(Activity activity, Context context,
                                       int layout, ArrayList<MyMesseging> listitem) {
        mContext = context;
        this.act = activity;
        inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list.clear();
        list = listitem;

    }

    public int getCount() {
        return list.size();
    }

    public MyMesseging getItem(int position) {
        return list.get(position);
    }

    // The position doubles as the id, so an id follows the slot rather than the message if the
    // list is reordered.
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

            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // but leaves adding it to the list view, since an AdapterView does not accept addView.
            convertView = inflater.inflate(R.layout.messageslist_item, parent,
                    false);

            holder = new ViewHolder();

            holder.message_rel = (LinearLayout) convertView
                    .findViewById(R.id.message_rel);


            holder.icon_img = (ImageView) convertView.findViewById(R.id.icon_img);
            holder.go_btn = (Button) convertView.findViewById(R.id.go_btn);

            holder.date_txt = (TextView) convertView
                    .findViewById(R.id.date_txt);
            holder.message_txt = (TextView) convertView
                    .findViewById(R.id.message_txt);



            // The holder rides in the view's tag so a recycled row skips the findViewById lookups.
            // The getTag cast relies on every recycled view having been inflated by the branch
            // above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.date_txt.setText(getDate(list.get(position).DateCreated));
        holder.message_txt.setText(list.get(position).Title);

        // Severity is compared as a string: "1" shows the alert icon, "2" info and "3" email. Any
        // other value sets no background here and leaves the image as it was.
        if (list.get(position).Severity.equals("1")) {
            holder.icon_img.setBackgroundResource(R.drawable.m_alert);
        }
        else if (list.get(position).Severity.equals("2")) {
            holder.icon_img.setBackgroundResource(R.drawable.m_info);
        }
        else if (list.get(position).Severity.equals("3")) {
            holder.icon_img.setBackgroundResource(R.drawable.m_email);
        }

        // The listener is replaced on each bind so a recycled row opens the message it now shows,
        // through the final copy pos captured by the closure.
        holder.message_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.myMessegingInfo = list.get(pos);

                Intent intent = new Intent(act,ActivityDetailMessage.class);
                act.startActivity(intent);
                act.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);

            }
        });

        return convertView;
    }


    // Parses a local timestamp of the form yyyy-MM-ddTHH:mm:ss and returns only dd/MM/yyyy,
    // dropping the time. Parsing reads from the start of the string and ignores trailing text, so
    // fractional seconds or a zone letter after the seconds do not matter. On a parse failure or
    // null input, the exception is printed and an empty string is returned.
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
    // Caches the row's child views for reuse across binds. go_btn is looked up but not bound in
    // getView.
    public class ViewHolder {

        LinearLayout message_rel;
        ImageView icon_img;
        TextView date_txt, message_txt;
        Button go_btn;
    }

}
