/*
 * Routes biometric prompt results to PatternActivity's static handlers: success notifies a correct
 * pattern, while both an error, such as the user cancelling, and a rejected attempt notify a wrong
 * pattern. Error codes and messages are ignored.
 */
package app.activity;

import androidx.biometric.BiometricPrompt;

import com.alretra.applockfingerprint.PatternActivity;

public class PatternAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final PatternActivity activity;

    public PatternAuthCallback(PatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        PatternActivity.notifyWrongPattern(activity);
    }

    @Override
    public void onAuthenticationFailed() {
        PatternActivity.notifyWrongPattern(activity);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        PatternActivity.notifyCorrectPattern(activity);
    }
}
