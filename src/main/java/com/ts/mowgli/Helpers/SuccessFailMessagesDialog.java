/*
 * Shows a short status bar inside a given activity: messagesBarLyt slides in with the message, a
 * tick on green for success or a cross on red for failure, then slides out after four seconds or
 * as soon as it is tapped. Views, resources and animations all come from the passed activity, so
 * that activity's layout must contain the referenced view ids.
 */
package com.ts.mowgli.Helpers;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.mowgli.R;

public class SuccessFailMessagesDialog extends Activity {
    private ImageView succ_fail_icon;
    private RelativeLayout error_message_lyt, custom_main_lyt;
    private TextView message_textview;
    private Activity activity;

    /**
     * Only the wrapped activity is used by showMessage; this instance's own Activity state is
     * never touched.
     */
    public SuccessFailMessagesDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * To show messages when request failed or success as notification bar anim
     *
     * @param mMessage
     * @param mType
     * @param messagesBarLyt
     */
    public void showMessage(String mMessage, boolean mType, final RelativeLayout messagesBarLyt) {
        succ_fail_icon = (ImageView) activity.findViewById(R.id.suc_fail_img);
        error_message_lyt = (RelativeLayout) activity.findViewById(R.id.error_message_lyt);
        custom_main_lyt = (RelativeLayout) activity.findViewById(R.id.custom_main_lyt);
        message_textview = (TextView) activity.findViewById(R.id.message_textview);
        final Animation slideDownAnim = AnimationUtils.loadAnimation(activity, R.anim.slidefromup_anim);
        final Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slidefromdown_anim);
        // new Handler() binds to the calling thread's Looper, so showMessage must be called on a
        // thread that has one, normally the UI thread.
        final Handler handler = new Handler();
        final Runnable slideUpGoneAnimRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips the slide-out if the bar is already gone by the time the delay ends.
                if (messagesBarLyt.getVisibility() == View.VISIBLE) {
                    messagesBarLyt.setAnimation(slideUpAnimation);
                    messagesBarLyt.setVisibility(View.GONE);
                }
            }
        };
        messagesBarLyt.setAnimation(slideDownAnim);
        messagesBarLyt.setVisibility(View.VISIBLE);
        message_textview.setText(mMessage);
        if (mType) {
            succ_fail_icon.setImageResource(R.mipmap.success_tick_icon);
            error_message_lyt.setBackgroundColor(activity.getResources().getColor(R.color.succ_green_color));
        } else {
            succ_fail_icon.setImageResource(R.mipmap.err_close_icon);
            error_message_lyt.setBackgroundColor(activity.getResources().getColor(R.color.fail_red_color));
        }
        // Hides the bar after 4000 ms unless the tap handler below removes this runnable first.
        handler.postDelayed(slideUpGoneAnimRunnable, 4000);
        messagesBarLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagesBarLyt.setAnimation(slideUpAnimation);
                messagesBarLyt.setVisibility(View.GONE);
                // Removing the pending runnable keeps the timed hide from acting after the tap has
                // already hidden the bar.
                handler.removeCallbacks(slideUpGoneAnimRunnable);
            }
        });
    }
}
