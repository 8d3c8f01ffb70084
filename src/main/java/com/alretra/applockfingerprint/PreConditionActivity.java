/*
 * Lets the user pick a lock type: a 4-digit PIN, a 6-digit PIN or a pattern. Each choice opens its
 * setup screen with "return_main" = 1 and then closes this one. A fingerprint switch sits next to
 * the choices. It is switched on automatically when AppUtils reports fingerprint status 0; for
 * status 1 or 2 it is forced off and a message explains why.
 */
package com.alretra.applockfingerprint;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import app.activity.BaseActivity;
import app.ads2.AppUtils;

import com.alretra.applockfingerprint.common.SettingsItem;
import com.alretra.applockfingerprint.common.SwitchView;

public class PreConditionActivity extends BaseActivity 
	implements View.OnClickListener, SwitchView.CheckedChangeListener
{
	public SettingsItem pin4Item;
	public SettingsItem pin6Item;
	public SettingsItem patternItem;
	public SwitchView fingerprintSwitch;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pre_condition_layout);
		
		pin4Item = findViewById(R.id.pincode_4_digits);
		pin6Item = findViewById(R.id.pincode_6_digits);
		patternItem = findViewById(R.id.pattern);
		fingerprintSwitch = findViewById(R.id.switchFingerApp);
		
		pin4Item.setOnClickListener(this);
		pin6Item.setOnClickListener(this);
		patternItem.setOnClickListener(this);
		
		fingerprintSwitch.setOnCheckedChangeListener(this);
		
		// Only status 0 enables fingerprint by default; any other status leaves the switch as laid
		// out.
		if (AppUtils.getFingerprintStatus(this) == 0) {
			AppUtils.setFingerprintEnabled(this, true);
			fingerprintSwitch.setChecked(true);
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		Handler handler;
		
		switch(v.getId()){
		case R.id.pincode_4_digits:
			intent = new Intent(this, ChangePassCodeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("return_main", 1);
			
			// The PIN length is stored before the setup screen starts. The pattern branch stores
			// no pass type.
			AppUtils.setPassType(this, 4);
			
			startActivity(intent);
			
			// finish() is posted to the main thread, so it runs after this click handler returns
			// and after startActivity has been issued.
			handler = new Handler();
			handler.post(
				() -> {
					finish();
				});
			break;
			
		case R.id.pincode_6_digits:
			intent = new Intent(this, ChangePassCodeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("return_main", 1);
			
			AppUtils.setPassType(this, 6);
			
			startActivity(intent);
			
			handler = new Handler();
			handler.post(
				() -> {
					finish();
				});
			break;
			
		case R.id.pattern:
			intent = new Intent(this, ChangePatternActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("return_main", 1);
			startActivity(intent);
			
			handler = new Handler();
			handler.post(
				() -> {
					finish();
				});
			break;
		}
	}

	@Override
	public void enterAnimation() {}
	@Override
	public void exitAnimation() {}

	@Override
	public void onCheckedChanged(SwitchView switchView, boolean isChecked)
	{
		switch (switchView.getId()) {
		case R.id.switchFingerApp:{
			int fingerprintStatus = 
					AppUtils.getFingerprintStatus(this);
			
			// Status 0 follows the switch. Statuses 1 and 2 force it off and show different
			// messages. Any other value changes nothing.
			switch (fingerprintStatus) {
			case 0:
				AppUtils.setFingerprintEnabled(this, isChecked);
				break;
			case 1:
				fingerprintSwitch.setChecked(false);
				AppUtils.setFingerprintEnabled(this, false);
				
				Toast.makeText(this, getString(R.string.fingerprint_suggest), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				fingerprintSwitch.setChecked(false);
				AppUtils.setFingerprintEnabled(this, false);
				
				Toast.makeText(this, getString(R.string.fingerprint_warning), Toast.LENGTH_SHORT).show();
				break;
			}
		}
		break;
		}
	}
}
