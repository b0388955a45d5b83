package roadrunner.com.roadrunner.com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import roadrunner.com.roadrunner.R;

/**
 * One-button message dialog on the messaegdialog layout.
 */
public class showMessageDialog {

    Context mContext;

    public showMessageDialog(Context context) {
        mContext = context;
    }

    /**
     * Shows the message with an OK button that only dismisses it. Nothing is shown when the
     * Activity has already finished, as a late request callback may arrive after the user left.
     */
    public void showDialog(String message) {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.messaegdialog);
        TextView txt_two = (TextView) dialog.findViewById(R.id.txt_two);
        txt_two.setText(message);
        Button dialog_ok_btn = (Button) dialog.findViewById(R.id.dialog_ok_btn);
        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
