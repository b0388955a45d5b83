package roadrunner.com.roadrunner.slideMenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Left slide-out menu for an Activity. The menu layout is added to the activity's content frame,
 * so the activity's findViewById finds its views; opening slides the content to the right.
 */
public class SimpleSideDrawer {

    Activity act;
    ViewGroup content_frame;
    View behind_view;
    boolean is_opened = false;

    /**
     * Call after the activity's setContentView: a later setContentView removes the menu again.
     */
    public SimpleSideDrawer(Activity activity) {
        act = activity;
        content_frame = (ViewGroup) act.findViewById(android.R.id.content);
    }

    /**
     * Inflates the menu into the content frame, under the activity's layout, hidden until opened.
     * It takes 4/5 of the screen width.
     */
    public View setLeftBehindContentView(int layoutResId) {
        behind_view = act.getLayoutInflater().inflate(layoutResId, content_frame, false);
        int width = act.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
        content_frame.addView(behind_view, 0, params);
        behind_view.setVisibility(View.GONE);
        return behind_view;
    }

    /**
     * Opens the menu when closed and closes it when open.
     */
    public void toggleLeftDrawer() {
        is_opened = !is_opened;
        behind_view.setVisibility(is_opened ? View.VISIBLE : View.GONE);
        float offset = is_opened ? behind_view.getLayoutParams().width : 0;
        for (int i = 0; i < content_frame.getChildCount(); i++) {
            View child = content_frame.getChildAt(i);
            if (child != behind_view) {
                child.setTranslationX(offset);
            }
        }
    }
}
