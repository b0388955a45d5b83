/*
 * Lists saved payment cards in the booking flow and lets the user pick one. getView fills each row
 * from the caller's list with the last four digits, the expiry as month and year joined by a
 * slash, and the card logo loaded by Picasso. Tapping a row stores that card in
 * Global.paymentCardInfo, records which booking it is for, opens the saved-card payment screen and
 * finishes the host.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.bookconfirm.ActivityBookingConfirmPayByCard;
import roadrunner.com.roadrunner.bookconfirm.ActivityBookingUsingPaymentSaved;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.PaymentCard;

public class BookingChoooseCardListViewAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Must be an ActivityBookingConfirmPayByCard, because the row click casts it to that class to
     * read the booking flag.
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

    BookingChoooseCardListViewAdapter adapter = this;

    public BookingChoooseCardListViewAdapter(Activity activity, Context context, ArrayList<PaymentCard> listitem) {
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
        // Row ids are just positions, so they change when the list is reordered.
        return i;
    }

    public class ViewHolder
    {
        RelativeLayout card_rel;
        ImageView card_img;
        TextView last_four_digit_txt;
        TextView expires_txt;
        Button forward_btn;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        int pos = position;
        temp_pos = position;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
        // a row is first inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.paymentchoosecard_listviewitem, viewGroup, false);
            holder = new ViewHolder();
            holder.card_rel = (RelativeLayout)view.findViewById(R.id.card_rel);
            holder.card_img = (ImageView) view.findViewById(R.id.card_img);
            holder.last_four_digit_txt = (TextView) view.findViewById(R.id.last_four_digit_txt);
            holder.expires_txt = (TextView) view.findViewById(R.id.expires_txt);
            holder.forward_btn = (Button) view.findViewById(R.id.forward_btn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.last_four_digit_txt.setText(list.get(pos).Last4);
        holder.expires_txt.setText(list.get(pos).ExpiryMonth + "/" + list.get(pos).ExpiryYear);
        // Picasso loads the logo asynchronously; re-binding a recycled row points its ImageView at
        // the new card's logo.
        Picasso.with(act).load(list.get(pos).LogoUrl).into(holder.card_img);

        // The listener is replaced on each bind, so a recycled row acts on the card it now shows.
        holder.card_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityBookingConfirmPayByCard c = (ActivityBookingConfirmPayByCard)act;
                // This is the list's own object, so setting current_booking below also changes the
                // entry in the list.
                Global.paymentCardInfo = list.get(pos);
                Global.paymentCardInfo.current_booking = c.is_initial_booking_or_return_booking;
                Intent intent = new Intent();
                intent.setClass(act, ActivityBookingUsingPaymentSaved.class);
                act.startActivity(intent);
                act.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                // The host is finished so going back from the payment screen does not return to
                // this picker.
                act.finish();
            }
        });
        return view;
    }
}
