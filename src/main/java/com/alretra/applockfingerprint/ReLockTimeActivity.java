/*
 * Screen for the relock delay setting. The switch stores the on/off status at once and shows or
 * hides the time choices. The radio buttons set a delay in milliseconds, and that delay is stored
 * only when Save is pressed. On opening, the stored delay is mapped back to its radio button,
 * which fills selectedTime through the group listener.
 */
package com.alretra.applockfingerprint;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.activity.BaseActivity;
import app.ads2.AppUtils;

import com.alretra.applockfingerprint.common.SwitchView;

public class ReLockTimeActivity
	extends BaseActivity
		implements View.OnClickListener,
					RadioGroup.OnCheckedChangeListener,
					SwitchView.CheckedChangeListener
{
	public RadioGroup timeGroup;
	public RadioButton setting1Button;
	public RadioButton setting2Button;
	public RadioButton setting3Button;
	public RadioButton setting4Button;
	public RadioButton setting5Button;
	public RadioButton setting6Button;
	public Button saveButton;
	public SwitchView relockSwitch;
	public ConstraintLayout timeSettingsLayout;
	/**
	 * The chosen delay in milliseconds. It stays 0 until a radio button becomes checked, either by
	 * the user or by the preselection in onCreate.
	 */
	public long selectedTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_relock_time);
		
		findViewById(R.id.action_back)
				.setOnClickListener(this);
		loadBannerAd();
		
		timeGroup = findViewById(R.id.rgGroup);
		saveButton = findViewById(R.id.btnSave);
		
		setting1Button = findViewById(R.id.setting1);
		setting2Button = findViewById(R.id.setting2);
		setting3Button = findViewById(R.id.setting3);
		setting4Button = findViewById(R.id.setting4);
		setting5Button = findViewById(R.id.setting5);
		setting6Button = findViewById(R.id.setting6);
		
		relockSwitch = findViewById(R.id.switchReLock);
		relockSwitch.setOnCheckedChangeListener(this);
		timeSettingsLayout = findViewById(R.id.layout_settings_time);
		
		boolean status = 
				AppUtils.isStatusRelockTime(this);
		relockSwitch.setChecked(status);
		timeSettingsLayout.setVisibility(
				(status) ? View.VISIBLE : View.GONE);
		
		// The listener is attached before the check() calls below, so preselecting a button also
		// sets selectedTime. For example, a stored 60000 checks setting3, and selectedTime becomes
		// 60000.
		timeGroup.setOnCheckedChangeListener(this);
		saveButton.setOnClickListener(this);
		
		long currentTime = 
				AppUtils.getRelockTime(this);
		
		// Both 0 (nothing stored) and 15000 select the first option. Any value not listed leaves
		// every button unchecked, and selectedTime stays 0.
		if (currentTime == 0L || currentTime == 15000L) {
			timeGroup.check(setting1Button.getId());
		} else if (currentTime == 30000L) {
			timeGroup.check(setting2Button.getId());
		} else if (currentTime == 60000L) {
			timeGroup.check(setting3Button.getId());
		} else if (currentTime == 180000L) {
			timeGroup.check(setting4Button.getId());
		} else if (currentTime == 300000L) {
			timeGroup.check(setting5Button.getId());
		} else if (currentTime == 600000L) {
			timeGroup.check(setting6Button.getId());
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checked)
	{
		switch (checked) {
		// These values match the stored values tested in onCreate; for example, 3 * 60 * 1000 =
		// 180000 ms selects setting4.
		case R.id.setting1: selectedTime = 15 * 1000; break;
		case R.id.setting2: selectedTime = 30 * 1000; break;
		case R.id.setting3: selectedTime = 1 * 60 * 1000; break;
		case R.id.setting4: selectedTime = 3 * 60 * 1000; break;
		case R.id.setting5: selectedTime = 5 * 60 * 1000; break;
		case R.id.setting6: selectedTime = 10 * 60 * 1000; break;
		}
	}
	@Override
	public void onCheckedChanged(SwitchView switchView, boolean isChecked)
	{
		switch (switchView.getId()) {
		case R.id.switchReLock:
			// The switch takes effect immediately, with no Save needed, unlike the delay.
			AppUtils.setStatusRelockTime(this, isChecked);
			timeSettingsLayout.setVisibility(
					(isChecked) ? View.VISIBLE : View.GONE);
			break;
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;
			
		case R.id.btnSave:
			// A zero means no option was ever checked. Save then does nothing, and the screen
			// stays open.
			if (selectedTime != 0) {
				AppUtils.setRelockTime(this, selectedTime);
				finish();
			}
			break;
		}
	}
}
