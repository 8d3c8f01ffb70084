/*
 * Base for the app's activities: every layout set by resource id is wrapped in a shared frame that
 * holds the body, a banner ad container and a loading overlay, and the system bars are styled by
 * night mode. The banner's AdView and its container are shared fields. loadBannerAd must run after
 * setContentView because it finds the container in the wrapped layout. The lifecycle callbacks
 * then pause, resume and hide that ad, and slide transitions are applied from onCreate and finish.
 */
package app.activity;

import androidx.appcompat.app.AppCompatActivity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alretra.applockfingerprint.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public abstract class BaseActivity extends AppCompatActivity {
    public static final String TAG = BaseActivity.class.getSimpleName();
    public boolean hasAdLoaded;
    // BannerAd
    public AdView adView;
    /**
     * Looked up again by loadBannerAd and setAdVisible; it stays null while the current layout has
     * no banner container, and the lifecycle callbacks then skip it.
     */
    public FrameLayout adContainer;

    /**
     * Does nothing when the content view lacks banner_ad_view_container. A later call reuses the
     * existing AdView, adds it back to the emptied container and sends a new request.
     */
    public void loadBannerAd() {

        // Locate the ad container in layout
        adContainer = findViewById(R.id.banner_ad_view_container);

        if (adContainer != null) {
            // Clearing first keeps a single banner in the container when this runs again.
            adContainer.removeAllViews();

            if (adView == null) {
                adView = new AdView(this);
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                float density = outMetrics.density;

                float adWidthPixels = outMetrics.widthPixels;

                // Full screen width in dp
                int adWidth = (int) (adWidthPixels / density);

                // The width is in dp, e.g. 1080 px at density 2.75 truncates to 392; the SDK then
                // picks an anchored adaptive height for the current orientation.
                AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
                adView.setAdSize(adSize);
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.gravity = Gravity.CENTER;

            adContainer.addView(adView, layoutParams);

            // Set Ad Respond Listener
            adView.setAdListener(new BannerAdListener(this));

            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Each layout id is inflated into the body frame of activity_base_layout, so subclasses get
     * the banner container and sign_in_progress view beside their own views; the other
     * setContentView overloads are not wrapped.
     */
    @Override
    public void setContentView(int layoutResID) {
        // wrap the given layout in the base layout
        ViewGroup realLayout = (ViewGroup) LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.activity_base_layout, null, false);
        FrameLayout layout = realLayout.findViewById(R.id.body);
        layout.addView(getLayoutInflater().inflate(layoutResID, null));
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // White is kept for day mode and for an undefined night mode.
        int nbColor = Color.WHITE;
        switch (nightModeFlags) {
            // Day mode asks for dark status bar icons over the transparent status bar set below.
            case Configuration.UI_MODE_NIGHT_NO:
                window.getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View
                        .SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                nbColor = Color.BLACK;
                window.getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
                        .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
                // Light status-bar icons on the dark background.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                break;
        }
        window.setNavigationBarColor(nbColor);
        window.setStatusBarColor(Color.TRANSPARENT);

        // The wrapper becomes the content view, so findViewById finds both the shared views and
        // the subclass's views.
        super.setContentView(realLayout);
    }

    public void enterAnimation() {
        this.overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit);
    }

    /**
     * Called by finish after super.finish, so the reverse slide applies to the closing activity.
     */
    public void exitAnimation() {
        this.overridePendingTransition(R.anim.left_to_right_enter, R.anim.left_to_right);
    }

    public void setFullScreen() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams
                .FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * GONE frees the banner's space, whereas onPause and onStop use INVISIBLE, which keeps it.
     */
    public void setAdVisible(boolean visible) {

        // Locate the ad container in layout
        adContainer = findViewById(R.id.banner_ad_view_container);

        if (adContainer != null) {
            adContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Needs the sign_in_progress view from the base layout, so it only works after setContentView.
     * Outside day mode, including an undefined night mode, the light spinner image and grey text
     * are set on every call.
     */
    public void showLoading(boolean show) {
        View view = this.findViewById(R.id.sign_in_progress);
        ImageView progress = view.findViewById(R.id.progress_item);
        TextView message = view.findViewById(R.id.tv_loading);
        int nightModeFlags = getApplicationContext().getResources().getConfiguration().uiMode & Configuration
                .UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_NO:
                break;
            default:
                progress.setImageResource(R.drawable.ic_ios_spinner);
                message.setTextColor(Color.parseColor("#CCCCCC"));
                break;
        }

        // Showing restarts the rotation; hiding clears the animation before removing the overlay
        // from layout.
        if (show) {
            view.setVisibility(View.VISIBLE);
            Animation rotate = AnimationUtils.loadAnimation(this, R.anim.ios_spinner_rotate);
            progress.startAnimation(rotate);
        } else {

            progress.clearAnimation();
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        exitAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        enterAnimation();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause the AdView.
        if (adView != null) {
            adView.pause();

            // hide AD
            if (adContainer != null)
                adContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume the AdView.
        if (adView != null) {
            adView.resume();

            // show AD
            if (adContainer != null)
                adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the container even when no AdView exists; onResume shows it again only if one was
     * created.
     */
    @Override
    public void onStop() {
        super.onStop();

        // hide AD
        if (adContainer != null)
            adContainer.setVisibility(View.INVISIBLE);
    }
}
