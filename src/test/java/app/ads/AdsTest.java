/*
 * Robolectric tests of the ad rules: banner visibility, when the interstitial and app-open
 * managers load and show, that a skipped or failed show still lets the caller go on, and revenue
 * reporting. Fill is switched on with MobileAds.setFillForTesting and switched off after each
 * test. Time runs by idling the main looper. Where a show interval has to pass, the test moves the
 * manager's recorded show time back by that interval.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import app.ads2.AppUtils;
import app.lock.core.manager.AppLockManager;

import com.airbnb.lottie.LottieTask;
import com.alretra.applockfingerprint.AppLockApplication;
import com.alretra.applockfingerprint.AppLockSplashActivity;
import com.alretra.applockfingerprint.ForgotPasswordActivity;
import com.alretra.applockfingerprint.PreConditionActivity;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Map;

/**
 * The ad rules of issue 9 on the ad stand-in. The managers time shows with new Date(), the real
 * wall clock, which Robolectric's fake clock does not reach, so "the interval has passed" is made
 * by moving the manager's recorded show time back by the interval.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private AppLockApplication app;
    /**
     * Counts the callbacks by which a manager lets its caller go on.
     */
    private int closed;

    @Before
    public void setUp() {
        // Static state outlives one test, so the manager singleton is cleared and the splash gets
        // a new handler on this test's main looper.
        AppLockManager.instance = null;
        AppLockSplashActivity.handler = new Handler(Looper.getMainLooper());
        app = (AppLockApplication) RuntimeEnvironment.getApplication();
        // Lottie loads the splash animation on the calling thread, so the looper's clock covers it.
        LottieTask.EXECUTOR = Runnable::run;
    }

    @After
    public void tearDown() {
        // Fill is global, so later tests start without it, as the first banner check needs.
        MobileAds.setFillForTesting(false);
    }

    @Test
    public void bannerGoesOnNoFillShowsOnLoadAndPausesWithActivity() {
        ForgotPasswordActivity unfilled = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        looper().idle();
        // With no fill the banner is GONE and takes no space.
        assertEquals(View.GONE, unfilled.adView.getVisibility());

        MobileAds.setFillForTesting(true);
        ActivityController<ForgotPasswordActivity> c = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        looper().idle();
        ForgotPasswordActivity filled = c.get();
        assertTrue(filled.adView.isShown());
        // Pausing hides the container as INVISIBLE, so its space is kept; resuming shows the
        // banner again.
        c.pause();
        assertEquals(View.INVISIBLE, filled.adContainer.getVisibility());
        c.resume();
        assertTrue(filled.adView.isShown());
    }

    @Test
    public void interstitialOffLoadsNothingAndReleasesCallerAtOnce() {
        config("ad_inter_config", false);
        MobileAds.setFillForTesting(true);
        InterstitialAdManager m = interstitial();
        looper().idle();
        assertNull(m.interstitialAd);
        // With no ad the callback runs inside showAd, before it returns.
        m.showAd(m.activity, () -> closed++);
        assertEquals(1, closed);
        // Idling shows that no load was queued either.
        looper().idle();
        assertNull(m.interstitialAd);
    }

    @Test
    public void interstitialShowsOnlyAfterIntervalAndReloadsAfterDismissal() {
        MobileAds.setFillForTesting(true);
        InterstitialAdManager m = interstitial();
        looper().idle();
        assertNotNull(m.interstitialAd);

        // Showing takes the ad out of the field and holds the callback until dismissal.
        m.showAd(m.activity, () -> closed++);
        assertEquals("the caller waits while the ad shows", 0, closed);
        assertNull(m.interstitialAd);
        looper().idle();
        assertEquals("dismissal releases the caller", 1, closed);
        assertNotNull("and loads the next ad", m.interstitialAd);

        // lastShownTime was just set, so this call falls within the 30000 ms default of
        // time_interval_app_inter.
        m.showAd(m.activity, () -> closed++);
        assertEquals("within the interval the caller goes on at once", 2, closed);
        assertNotNull("and the ad is kept", m.interstitialAd);

        // Moving back exactly 30000 ms counts as passed: the ad shows, so closed stays 2 until a
        // dismissal.
        m.lastShownTime -= 30000;
        m.showAd(m.activity, () -> closed++);
        assertEquals(2, closed);
        assertNull(m.interstitialAd);
    }

    @Test
    public void interstitialThatFailsToShowReleasesCaller() {
        MobileAds.setFillForTesting(true);
        InterstitialAdManager m = interstitial();
        looper().idle();
        InterstitialAd spent = m.interstitialAd;
        m.showAd(m.activity, () -> closed++);
        looper().idle();
        // An ad already shown fails to show again.
        m.interstitialAd = spent;
        // Moving the show time back makes the manager try the spent ad, and its failure must call
        // back, bringing closed to 2.
        m.lastShownTime -= 30000;
        m.showAd(m.activity, () -> closed++);
        assertEquals(2, closed);
    }

    @Test
    public void appOpenAdOffLoadsNothing() {
        config("app_lock_open_ad_check", false);
        MobileAds.setFillForTesting(true);
        Robolectric.buildActivity(AppLockSplashActivity.class).setup();
        // Three seconds of looper time let the splash run on to its next screen.
        looper().idleFor(Duration.ofSeconds(3));
        // With the check off nothing is loaded or shown, and the splash still goes on.
        assertNull(app.appOpenAdManager.appOpenAd);
        assertEquals(0, logs("Will show ad."));
        assertEquals(PreConditionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noAppOpenAdReleasesSplashAtOnce() {
        AppLockSplashActivity splash = Robolectric.buildActivity(AppLockSplashActivity.class).setup().get();
        // With no fill nothing starts until the next step runs; running it starts the next screen
        // and finishes the splash.
        assertNull(shadowOf(app).peekNextStartedActivity());
        splash.openNextRunnable.run();
        assertNotNull(shadowOf(app).peekNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void filledAppOpenAdShowsOnceAndHoldsNextLoadForInterval() {
        MobileAds.setFillForTesting(true);
        AppOpenAdManager m = app.appOpenAdManager;
        // Only created, so the test can step tasks one at a time before the activity is shown.
        ActivityController<AppLockSplashActivity> c = Robolectric.buildActivity(AppLockSplashActivity.class).create();
        long start = SystemClock.uptimeMillis();
        // At most ten tasks, stopping as soon as the ad is showing.
        for (int i = 0; i < 10 && !m.isShowing; i++) {
            looper().runOneTask();
        }
        assertTrue("the loaded ad runs the splash's next step", m.isShowing);
        // Under 1000 ms of looper time, the default splash_delay_time_interval.
        assertTrue("before the splash's own timer", SystemClock.uptimeMillis() - start < 1000);
        assertNull("the splash waits for the dismissal", shadowOf(app).peekNextStartedActivity());

        // Showing the activity and running five seconds lets the ad be dismissed and the splash
        // open the next screen exactly once.
        c.start().resume().visible();
        looper().idleFor(Duration.ofSeconds(5));
        assertEquals(PreConditionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull("the splash goes on once", shadowOf(app).getNextStartedActivity());
        assertEquals(1, logs("Will show ad."));
        assertNull("no load within time_interval_app_open of the show", m.appOpenAd);
        assertFalse(m.isLoading);

        // Moving the show time back 60000 ms, the default time_interval_app_open, lets a new
        // splash load and show again.
        m.shownTime -= 60000;
        Robolectric.buildActivity(AppLockSplashActivity.class).setup();
        assertEquals(2, logs("Will show ad."));
    }

    @Test
    public void reportAdRevenueReachesSingularAndFirebase() {
        // 1500000 micros is 1.5 USD; precision 1 is passed through as given.
        AppUtils.reportAdRevenue(app, new AdValue(1, "USD", 1500000), "unit-1", "net-1");
        assertEquals("adRevenue platform=Admob currency=USD revenue=1.5 adUnitId=unit-1 network=net-1",
                ShadowLog.getLogsForTag("Singular").get(0).msg);
        assertEquals("logEvent admob_ad_revenue {adunitid=unit-1, currency=USD, network=net-1, precision=1, valuemicros=1500000}",
                ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    /** As ChangePassCodeActivity builds its manager. */
    private InterstitialAdManager interstitial() {
        InterstitialAdManager m = new InterstitialAdManager();
        m.activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Loading starts here, so the ad is in place once the looper idles.
        m.loadAd();
        return m;
    }

    /** The defaults of AppLockApplication.onCreate with one key changed. */
    private static void config(String key, Object value) {
        // A new map comes back on each call, so one changed key leaves the rest at the app's
        // values.
        Map<String, Object> d = AppLockApplication.remoteConfigDefaults();
        d.put(key, value);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(d);
    }

    private static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    private static long logs(String msg) {
        // ShadowLog keeps the whole test's logs, so this counts every exact match under the tag.
        return ShadowLog.getLogsForTag("OpenAdAppLock").stream().filter(l -> l.msg.equals(msg)).count();
    }
}
