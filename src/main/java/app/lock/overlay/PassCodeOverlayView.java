/*
 * Shows a placeholder layout in an overlay window. Once attached, it launches the passcode
 * activity and then fades itself out. The sequence is: attach, start the activity, wait 500 ms,
 * fade to transparent over 268 ms, then remove itself from the window manager. The overlay is
 * visible for about 0.77 seconds in total.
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

import com.alretra.applockfingerprint.PassCodeActivity;
import com.alretra.applockfingerprint.R;

@SuppressLint("ViewConstructor")
public class PassCodeOverlayView extends ConstraintLayout {

    public final String TAG = PassCodeOverlayView.class.getSimpleName();

    public Context context;

    public PassCodeOverlayView(Context context) {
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
        // The view is removed only after the fade ends. removeViewImmediate expects the view to be
        // attached through the window service, so calling dismiss after removal would make that
        // call throw.
        animate().alpha(0)
                .setDuration(268)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        windowManager.removeViewImmediate(PassCodeOverlayView.this);
                    }
                })
                .start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Intent intent = new Intent(context, PassCodeActivity.class);
        intent.putExtra("init_param", 1);
        // A new-task flag is needed when starting an activity from a context that may not be an
        // activity. init_param 1 is passed along to the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        postDelayed(() -> dismiss(), 500L);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }
}
