package roadrunner.com.roadrunner.progressDialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.TextView;

import roadrunner.com.roadrunner.R;

/**
 * Wraps one ProgressDialog for the given Activity; only the latest dialog shown is kept.
 */
public class CustomProgressDialog {

    Activity act;
    private ProgressDialog progressDialog;

    public CustomProgressDialog(Activity activity) {
        this.act = activity;
    }

    /**
     * The text goes into the layout's msg_txt view; "" + message shows the word "null" for a
     * null message.
     */
    public void showProgressDialog(String message) {
        progressDialog = ProgressDialog.show(act, null, null);
        progressDialog.setContentView(R.layout.progressdialog);
        TextView msg_txt = (TextView) progressDialog.findViewById(R.id.msg_txt);
        msg_txt.setText("" + message);
        progressDialog.show();
    }

    /**
     * Call only after showProgressDialog; until then progressDialog is null.
     */
    public void closeProgressDialog() {
        progressDialog.dismiss();
    }

}
