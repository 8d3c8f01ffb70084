/*
 * Shows the pattern lock screen, turns each drawn pattern into a string and compares it with the
 * stored pattern, then either unlocks or counts a failure. The "init_param" extra read in onCreate
 * decides two things: which icon onResume shows, and whether unlock() opens MainActivity or only
 * closes. A fingerprint button starts a BiometricPrompt whose results go to PatternAuthCallback.
 * The static notify methods give that callback, or any other caller, a way into the same unlock
 * and failure paths that drawing uses.
 */
package com.alretra.applockfingerprint;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import app.lock.pattern.listener.PatternListener;
import app.activity.BaseActivity;
import app.activity.PatternAuthCallback;
import app.ads2.AppUtils;

import com.andrognito.patternlockview.PatternLockView;
import com.alretra.applockfingerprint.common.TextViewCustomFont;

import compat.util.PatternUtils;

import java.util.List;
import java.util.concurrent.Executor;

public class PatternActivity 
		extends BaseActivity
		implements View.OnClickListener, PatternListener
{
	public BiometricPrompt biometricPrompt;
	public BiometricPrompt.PromptInfo promptInfo;
	public ImageView iconLock;
	public PatternLockView patternLockView;
	/**
	 * Read from the "init_param" extra. Zero makes unlock() start MainActivity; any other value
	 * makes onResume show the icon of AppUtils.getLastPackage(), and unlock() then only finishes.
	 */
	public int initParam;
	/**
	 * A value of 1 is passed on to MainActivity as "init_param" = 1 when unlocking.
	 */
	public int enterLocked;
	/**
	 * Starts at zero for each instance of the activity and is only incremented in
	 * handleWrongPattern, after the check.
	 */
	public int failedAttempts;
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (initParam != 0) {
			// Any exception, such as a package that is not installed, falls through to the generic
			// lock icon below.
			try {
				String pkg = AppUtils.getLastPackage();
				PackageManager pm = getPackageManager();
				Drawable icon = pm.getApplicationIcon(pkg);
				
				iconLock.setImageDrawable(icon);
				return;
			} catch (Exception e) {}
		}
		
		iconLock.setImageResource(R.drawable.ic_app_lock_screen);
	}
	
	public final void handleWrongPattern()
	{
		// Fifth wrong pattern: go to recovery when a security question is set
		if (failedAttempts == 4) {
			String keyQuestion = AppUtils.getKeyQuestion(getApplicationContext());
			
			if (!TextUtils.isEmpty(keyQuestion)) {
				Intent intent = new Intent(this, RecoverPasswordActivity.class);
				// These flags clear the current task, so recovery starts as the root of a fresh
				// task. The steps below still run before this activity finishes.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		}
		
		AppUtils.vibrate(this);
		AppUtils.bounceView(iconLock);
		
		// The pattern is cleared so the user can draw again straight away.
		patternLockView.clearPattern();
		
		failedAttempts++;
	}
	
	public final void unlock()
	{
		if (initParam == 0) {
	        Intent mainIntent = new Intent(PatternActivity.this, MainActivity.class);
	        
	    	if (enterLocked == 1) {
	    		mainIntent.putExtra("init_param", 1);
	    	}
	        
	        startActivity(mainIntent);
		} 
		finish();
	}
	
	/**
	 * Static hooks that forward to the instance methods, so outside code reaches the same paths as
	 * drawing does.
	 */
	public static void notifyWrongPattern(PatternActivity activity)
	{
		activity.handleWrongPattern();
	}
	
	public static void notifyCorrectPattern(PatternActivity activity)
	{
		activity.unlock();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try {
			// If reading the extras throws, both values fall back to 0, which gives the
			// MainActivity path.
			initParam = getIntent().getIntExtra("init_param", 0);
			enterLocked = getIntent().getIntExtra("enter_locked", 0);
        } catch (Exception ex) {
        	initParam = 0;
        	enterLocked = 0;
        }
		
		setContentView(R.layout.pattern_screen_layout);
		// The saved wallpaper, when there is one, shows behind the content.
		((ImageView) findViewById(R.id.wallpaper)).setImageDrawable(Drawable.createFromPath(AppUtils.getWallpaperFile(this).getPath()));
        
		loadBannerAd();
		setFullScreen();
		
        Executor executor = ContextCompat.getMainExecutor(this);
        // Fingerprint results are delivered on the main thread to a PatternAuthCallback that holds
        // this activity.
        biometricPrompt = new BiometricPrompt(this, executor, new PatternAuthCallback(this));
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(this.getString(R.string.fingerprint_unlock))
                .setSubtitle(this.getString(R.string.fingerprint_unlock_sub))
                .setNegativeButtonText(this.getString(R.string.cancel))
                .build();
        
        iconLock = findViewById(R.id.icon_lock);
        patternLockView = findViewById(R.id.patternLock);
       
        TextViewCustomFont fingerPrint = findViewById(R.id.fingerPrint);
        fingerPrint.setOnClickListener(this);
        // The fingerprint button is shown only when fingerprint unlock is enabled in AppUtils.
        fingerPrint.setVisibility(AppUtils.isFingerprintEnabled(this) ? View.VISIBLE : View.GONE);
        
        patternLockView.addPatternLockListener(this);
	}
	
	@Override
	public void onPatternCleared() {}
	@Override
	public void onPatternDetected(List<PatternLockView.Dot> pattern)
	{
		// Only exact string equality unlocks. A pattern with the same dots in a different order
		// gives a different string.
		String patternDraw = 
				PatternUtils.patternToString(patternLockView, pattern);
		
		String patternSetting = 
				AppUtils.getPattern(this);
		
		if (patternDraw.equals(patternSetting)) {
			unlock();
		} else {
			handleWrongPattern();
		}
	}
	@Override
	public void onPatternProgress(List<PatternLockView.Dot> pattern) {}
	@Override
	public void onPatternStarted() {}
	
	
	/**
	 * The back press is swallowed, so the lock screen cannot be left with the back button.
	 */
	@Override
	public void onBackPressed() {}
	@Override
	public void onClick(View v)
	{
		switch(v.getId()) {
		case R.id.fingerPrint:
			biometricPrompt.authenticate(promptInfo);
			break;
		}
	}
	@Override
	public void enterAnimation() {}
	@Override
	public void exitAnimation(){}
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    
    @Override
    public void onStop()
    {
    super.onStop();
    }
}
