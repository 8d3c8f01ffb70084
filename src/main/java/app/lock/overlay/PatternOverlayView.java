/*
 * Mirrors the passcode overlay but launches the pattern activity. After attaching, it shows the
 * placeholder layout, starts PatternActivity, waits 500 ms, fades to transparent over 268 ms and
 * removes itself from the window manager, so it is visible for about 0.77 seconds in total.
 */
package app.lock.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alretra.applockfingerprint.PatternActivity;
import com.alretra.applockfingerprint.R;

@SuppressLint("ViewConstructor")
public class PatternOverlayView extends ConstraintLayout {

    public final String TAG = PatternOverlayView.class.getSimpleName();

    public Context context;

    public PatternOverlayView(Context context) {
        super(context);
        this.context = context;

        try {
            removeAllViews();
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        } catch (Throwable ex) {
        }

        LayoutInflater.from(context)
                .inflate(R.layout.fake_view_app_lock, this, true);
    }

    public void dismiss() {
        // Removal waits for the fade to finish. Calling dismiss after the view has already been
        // removed would make removeViewImmediate throw, because the view is no longer attached.
        animate().alpha(0)
                .setDuration(268)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        windowManager.removeViewImmediate(PatternOverlayView.this);
                    }
                })
                .start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Intent intent = new Intent(context, PatternActivity.class);
        intent.putExtra("init_param", 1);
        // A new-task flag is needed when the context may not be an activity. init_param 1 is
        // passed to PatternActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        postDelayed(() -> dismiss(), 500L);
    }
}
