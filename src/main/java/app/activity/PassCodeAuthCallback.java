/*
 * Routes biometric prompt results to PassCodeActivity's static handlers: a successful
 * authentication runs the correct-passcode path, while both an error, such as the user cancelling,
 * and a rejected attempt run the wrong-passcode path. Error codes and messages are ignored.
 */
package app.activity;

import androidx.biometric.BiometricPrompt;

import com.alretra.applockfingerprint.PassCodeActivity;

public class PassCodeAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final PassCodeActivity activity;

    public PassCodeAuthCallback(PassCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        PassCodeActivity.triggerWrongPasscode(activity);
    }

    @Override
    public void onAuthenticationFailed() {
        PassCodeActivity.triggerWrongPasscode(activity);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        PassCodeActivity.triggerCorrectPasscode(activity);
    }
}
