/*
 * Prepares a full-screen lock overlay but does not attach it. The constructor chooses the passcode
 * or pattern view from the stored lock type and builds matching window layout params. Adding
 * overlayView to windowManager with layoutParams is what makes the view start its lock activity.
 * Both branches use portrait orientation, full screen size and a translucent pixel format.
 */
package app.lock.overlay;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.ads2.AppUtils;

public class OverlayHost {
    public final String TAG = OverlayHost.class.getSimpleName();

    public Context context;

    public WindowManager windowManager;

    public WindowManager.LayoutParams layoutParams;

    public View overlayView;

    public OverlayHost(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        overlayView = AppUtils.isPassCodeLock(context) ? new PassCodeOverlayView(context) : new PatternOverlayView(context);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // From Oreo on, overlays from ordinary apps must use TYPE_APPLICATION_OVERLAY. The cutout
        // mode on Pie and later lets the overlay extend into a notch along the short edges.
        if (AppUtils.isOreoOrLater) {
            params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else {
            // Before Oreo, the older phone window type is used. It is anchored at the bottom with
            // zero offset and also asks to dismiss a non-secure keyguard.
            params.gravity = Gravity.BOTTOM;
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
            params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            params.x = 0;
            params.y = 0;
        }
        // A translucent format lets the alpha fade in the overlay views show what lies behind
        // them.
        params.format = PixelFormat.TRANSLUCENT;
        layoutParams = params;
    }
}
