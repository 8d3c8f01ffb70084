/*
 * Shows the system biometric prompt as soon as the activity is created and reports the outcome
 * only through broadcasts. Each callback sends an intent whose action names the result: error,
 * success or failed. The intents are limited to this app's package, and the activity itself
 * neither finishes nor acts on the result. The static instance field points at the most recently
 * created instance.
 */
package com.alretra.applockfingerprint;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

public class FingerActivity extends AppCompatActivity {
    public static FingerActivity instance;

    public Executor executor;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger);
        instance = this;
        // Authentication callbacks are delivered on the main thread.
        executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(FingerActivity.this,
                executor, new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode,
                          CharSequence errString) {
                Intent intent = new Intent("app_lock_action_error");
                // setPackage limits delivery of the broadcast to receivers inside this app.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                Intent intent = new Intent("app_lock_action_success");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }

            @Override
            public void onAuthenticationFailed() {
                // Called when a biometric is read but not recognised; the prompt stays open for
                // another try, unlike the error callback, which ends it.
                Intent intent = new Intent("app_lock_action_failed");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.fingerprint_unlock))
                .setSubtitle(getString(R.string.fingerprint_unlock_sub))
                .setNegativeButtonText(getString(R.string.cancel))
                .build();
        biometricPrompt.authenticate(promptInfo);
    }
}
