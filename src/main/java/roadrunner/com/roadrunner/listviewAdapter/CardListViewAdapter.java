/*
 * Lists the user's saved payment cards, each with its last four digits, expiry as month and year
 * joined by a slash, and a logo loaded by Picasso. The row's delete button stores that card in
 * Global.paymentCardInfo and opens Activity_Profile_CardDelet, leaving this list's host running
 * underneath.
 */
package roadrunner.com.roadrunner.listviewAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.leftmenu.payment.Activity_Profile_CardDelet;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.PaymentCard;

public class CardListViewAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Any Activity works here; it inflates rows, gives Picasso its context and starts the delete
     * screen.
     */
    Activity act;
    ArrayList<PaymentCard> list = new ArrayList<>();
    int comp = 0;

    LayoutInflater inflater;

    float width = 0, height = 0;
    /**
     * Holds the position of the last row bound, not of the row tapped; the click handler uses its
     * own pos.
     */
    int temp_pos;

    RequestQueue queue;

    CardListViewAdapter adapter = this;

    public CardListViewAdapter(Activity activity, Context context, ArrayList<PaymentCard> listitem) {
        mContext = context;
        act = activity;
        // Nothing in the adapter sends a request, so the queue is not started and holds no threads.
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list is kept by reference, so changes the caller makes show after
        // notifyDataSetChanged.
        list = listitem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PaymentCard getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder
    {
        ImageView card_img;
        TextView last_four_digit_txt;
        TextView expires_txt;
        Button del_btn;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        int pos = position;
        temp_pos = position;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
        // a row is first inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.paymentcard_listviewitem, viewGroup, false);
            holder = new ViewHolder();
            holder.card_img = (ImageView) view.findViewById(R.id.card_img);
            holder.last_four_digit_txt = (TextView) view.findViewById(R.id.last_four_digit_txt);
            holder.expires_txt = (TextView) view.findViewById(R.id.expires_txt);
            holder.del_btn = (Button) view.findViewById(R.id.del_btn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.last_four_digit_txt.setText(list.get(pos).Last4);
        holder.expires_txt.setText(list.get(pos).ExpiryMonth + "/" + list.get(pos).ExpiryYear);
        // Picasso loads the logo asynchronously; re-binding a recycled row points its ImageView at
        // the new card's logo.
        Picasso.with(act).load(list.get(pos).LogoUrl).into(holder.card_img);

        // The listener is replaced on each bind, so a recycled row deletes the card it now shows.
        holder.del_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is handed over only through Global.paymentCardInfo; the Intent carries
                // no extras.
                Global.paymentCardInfo = list.get(pos);
                Intent intent = new Intent(act, Activity_Profile_CardDelet.class);
                // The host is not finished, so going back returns to this list.
                act.startActivity(intent);
            }
        });
        return view;
    }
}
