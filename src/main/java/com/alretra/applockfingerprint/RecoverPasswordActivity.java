/*
 * Shows the security question the user set and checks the typed answer against the answer stored
 * for it. On a match, it sets the recover flag in AppUtils and opens MainActivity. Back sends the
 * user to the home screen, and onStop finishes the activity, so this screen never stays behind
 * once hidden.
 */
package com.alretra.applockfingerprint;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.BaseActivity;
import app.ads2.AppUtils;

public class RecoverPasswordActivity 
	extends BaseActivity
		implements View.OnClickListener
{
	public TextView questionText;
	public EditText answerInput;
	public Button continueButton;
	/**
	 * The same key chooses the question text and serves as the preference key under which the
	 * answer is stored.
	 */
	public String questionKey = "";
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		Intent intent= new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Starting the launcher intent with these flags takes the user to the home screen instead
        // of back into the lock flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
        				Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent); 
        finish();
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnContinue) {
			if (TextUtils.isEmpty(answerInput.getText())) {
				Toast.makeText(this, 
						getText(R.string.warning_fill_out_answer), 
						Toast.LENGTH_LONG)
								.show();
			} else {
				// The stored answer is read under the current question key.
				String answer = AppUtils.getStringPref(getApplicationContext(), questionKey);
			
				// Only the typed text is trimmed, and the comparison is case-sensitive. A typed "
				// Rex " matches a stored "Rex", but "rex" does not.
				if (answer.equals(answerInput.getText().toString().trim())) {
					
					AppUtils.setRecoverPass(getApplicationContext(), true);
					
					Intent intent = new Intent(RecoverPasswordActivity.this, MainActivity.class);
					startActivity(intent);
					
					finish();
				} else {
					Toast.makeText(this, 
							getText(R.string.answer_not_correct), 
							Toast.LENGTH_LONG)
									.show();
					// The field is cleared after a wrong answer, so the next attempt starts empty.
					answerInput.setText("");
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recover_password);
		
		loadBannerAd();
		
		questionText = findViewById(R.id.recover_question);
		answerInput = findViewById(R.id.edAnswer);
		continueButton = findViewById(R.id.btnContinue);
		
		continueButton.setOnClickListener(this);
		questionKey = AppUtils.getKeyQuestion(getApplicationContext());
		
		if (questionKey.equals("question_1")) {
			questionText.setText(getText(R.string.question_1));
		}
		else if (questionKey.equals("question_2")) {
			questionText.setText(getText(R.string.question_2));
		}
		else if (questionKey.equals("question_3")) {
			questionText.setText(getText(R.string.question_3));
		} else {
			questionText.setText(getText(R.string.question_4));
		}
	}

	@Override
	public void onStop()
	{
	    super.onStop();
		// Finishing on stop means that leaving this screen discards it, and the user must come
		// through the lock screen again.
		finish();
	}
}
