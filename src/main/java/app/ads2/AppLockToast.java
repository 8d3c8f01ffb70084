/*
 * Builds a short toast that shows a custom layout with an icon and a name, placed at bottom center
 * and raised by a dimension resource. Callers fill iconView and nameView before showing it.
 */
package app.ads2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alretra.applockfingerprint.R;

public class AppLockToast extends Toast {
    public ImageView iconView;
    public TextView nameView;

    public AppLockToast(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent because a toast has no parent view to attach to.
        // The lint warning for this is suppressed.
        @SuppressLint("InflateParams")
        View root = inflater.inflate(R.layout.toast_view_layout, null, false);
        iconView = root.findViewById(R.id.toast_icon);
        nameView = root.findViewById(R.id.toast_name);
        setView(root);
        setDuration(Toast.LENGTH_SHORT);
        int offset = context.getResources().getDimensionPixelSize(R.dimen.bottom_offset_toast);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, offset);
    }
}
