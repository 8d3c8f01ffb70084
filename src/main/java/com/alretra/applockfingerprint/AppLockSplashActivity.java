/*
 * Runs the launch splash. It requests an app-open ad, plays a Lottie animation once, and after the
 * animation ends waits a remote-config delay before posting openNextRunnable on a static handler.
 * openNextRunnable shows an ad through the application's ad manager and then calls navigateNext,
 * which records the first launch and routes to setup, unlock or pass code creation. The
 * hasAdLoaded flag lets only the first trigger of the runnable proceed, and every pending post is
 * cleared on destroy.
 */
package com.alretra.applockfingerprint;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import app.activity.BaseActivity;
import app.ads.AppOpenAdManager;
import app.ads2.AppUtils;
import app.ads2.RemoteConfigHolder;

import com.airbnb.lottie.LottieAnimationView;

public class AppLockSplashActivity extends BaseActivity {
    public LottieAnimationView animationView;
    /**
     * Static, so it is shared by every splash instance; removeCallbacksAndMessages(null) clears
     * everything queued on it.
     */
    public static Handler handler = new Handler();
    /**
     * Fallback delay of one second, kept when reading the config throws.
     */
    public long delayMillis = 1000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ((AppLockApplication) getApplication()).appOpenAdManager.fetchAd(this, new SplashAdCallback(this));

        animationView = findViewById(R.id.animationView);

        // play the animation only once
        animationView.setRepeatCount(0);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // A failed config read is swallowed, leaving delayMillis at its previous
                    // value.
                    delayMillis = RemoteConfigHolder.getInstance().remoteConfig.getLong("splash_delay_time_interval");
                } catch (Exception ignored) {}

                // Clearing the queue first leaves exactly one delayed runnable pending.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(openNextRunnable, delayMillis);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    public Runnable openNextRunnable = () -> {
        // The runnable can arrive both from the timer and through SplashAdCallback; the flag lets
        // only the first call continue, so navigation happens once.
        if (hasAdLoaded) return;
        hasAdLoaded = true;

        // Drops any other pending post so the timer cannot fire again after the ad flow starts.
        handler.removeCallbacksAndMessages(null);

        ((AppLockApplication) getApplication()).getAdManager().showAd(this, () -> navigateNext(this));
    };

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        // Pending posts are removed before destruction so openNextRunnable cannot run against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Hands the app-open ad manager this splash, whose openNextRunnable it posts once an ad is
     * ready.
     */
    public static class SplashAdCallback implements AppOpenAdManager.OpenAdCallback {
        public final AppLockSplashActivity activity;

        public SplashAdCallback(AppLockSplashActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Sends the user to PreConditionActivity when isFirstOpenAppLock returns false or both stored
     * pattern and pass code are empty, and sets "first_open_app_lock" on the way. Otherwise the
     * lock type decides: a stored credential opens its unlock screen, and a missing one opens its
     * setup screen with return_main=1. For example, in pass code mode with an empty pass code but
     * a stored pattern, the flow reaches ChangePassCodeActivity.
     */
    public static void navigateNext(AppLockSplashActivity activity) {
        if(!AppUtils.isFirstOpenAppLock(activity) || ((AppUtils.getPattern(activity).equals("") && (AppUtils.getPassCode(activity).equals(""))))) {
            SharedPreferences.Editor editor =  activity.getApplicationContext().getSharedPreferences("app_lock", Context.MODE_PRIVATE).edit();
            editor.putBoolean("first_open_app_lock", true);
            editor.apply();
            Intent intent = new Intent(activity, PreConditionActivity.class);
            // CLEAR_TOP with NEW_TASK makes the precondition screen start fresh rather than
            // stacking on earlier activities.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }else {
            Intent intent;
            if(AppUtils.isPassCodeLock(activity)){
                if (!AppUtils.getPassCode(activity).equals("")) {
                    intent = new Intent(activity, PassCodeActivity.class);
                } else {
                    intent = new Intent(activity, ChangePassCodeActivity.class);
                    // ChangePassCodeActivity reads this extra into returnToMain and opens
                    // MainActivity after a successful setup.
                    intent.putExtra("return_main", 1);
                }
            }else{
                if (!AppUtils.getPattern(activity).equals("")) {
                    intent = new Intent(activity, PatternActivity.class);
                } else {
                    intent = new Intent(activity, ChangePatternActivity.class);
                    intent.putExtra("return_main", 1);
                }
            }
            activity.startActivity(intent);
        }
        // Both branches finish the splash so back cannot return to it.
        activity.finish();
    }
}
