package com.alretra.applockfingerprint;

import a.b.k.g;

import android.content.Intent;
import android.os.Bundle;

import androidx.biometric.BiometricPrompt;

import java.util.concurrent.Executor;

/**
 * Shows the biometric prompt as soon as it is created and reports each outcome as a separate
 * broadcast action.
 */
public class FingerActivity extends g {
    public static FingerActivity instance;

    public Executor executor;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.d_2 promptInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger);
        // Static reference to the most recently created instance.
        instance = this;
        executor = a.j.e.a_2.e(this);
        biometricPrompt = new BiometricPrompt(FingerActivity.this,
                executor, new BiometricPrompt.a_2() {

            @Override
            public void a(int errorCode,
                          CharSequence errString) {
                Intent intent = new Intent("app_lock_action_error");
                // setPackage limits delivery to receivers inside this app's own package. The same
                // applies to the other two broadcasts.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }

            @Override
            public void c(BiometricPrompt.b_2 result) {
                Intent intent = new Intent("app_lock_action_success");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }

            @Override
            public void b() {
                Intent intent = new Intent("app_lock_action_failed");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });
        BiometricPrompt.d_2.a_2 builder = new BiometricPrompt.d_2.a_2();
        builder.a_5 = getString(R.string.fingerprint_unlock);
        builder.b_4 = getString(R.string.fingerprint_unlock_sub);
        builder.d = getString(R.string.cancel);
        promptInfo = builder.a();
        biometricPrompt.a(promptInfo);
    }
}
