/*
 * Lets the user pick one of four security questions and store an answer for it. The choice lives
 * in selectedQuestion, which starts from the stored key question, defaults to "question_1", and is
 * updated by the radio group listener. Saving writes the question key, then stores the trimmed
 * answer under that same key string, so each question keeps its own answer entry.
 */
package com.alretra.applockfingerprint;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.activity.BaseActivity;
import app.ads2.AppUtils;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public RadioGroup questionGroup;
    public EditText answerInput;
    public RadioButton question1Button, question2Button, question3Button, question4Button;
    public Button saveButton;
    /**
     * Key of the chosen question; it is also the preference key the answer is saved under.
     */
    public String selectedQuestion = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        findViewById(R.id.action_back).setOnClickListener(this);
        loadBannerAd();
        questionGroup = findViewById(R.id.rgGroup);
        answerInput = findViewById(R.id.edAnswer);
        saveButton = findViewById(R.id.btnSave);
        question1Button = findViewById(R.id.question1);
        question2Button = findViewById(R.id.question2);
        question3Button = findViewById(R.id.question3);
        question4Button = findViewById(R.id.question4);
        selectedQuestion = AppUtils.getKeyQuestion(getApplicationContext());
        // With no stored question, the first question is selected by default.
        if (TextUtils.isEmpty(selectedQuestion)) {
            selectedQuestion = "question_1";
            questionGroup.check(question1Button.getId());
        }

        // Re-reads the stored key to check the matching button; any non-empty key other than
        // question_1 to question_3 falls through to the fourth button.
        final String key = AppUtils.getKeyQuestion(getApplicationContext());
        if (!TextUtils.isEmpty(key) && !key.equals("question_1")) {
            if (key.equals("question_2")) {
                questionGroup.check(question2Button.getId());
            } else if (key.equals("question_3")) {
                questionGroup.check(question3Button.getId());
            } else {
                questionGroup.check(question4Button.getId());
            }
        } else {
            questionGroup.check(question1Button.getId());
        }
        // The listener is attached after the initial check, so the initial selection does not go
        // through onCheckedChanged and selectedQuestion keeps the value set above.
        questionGroup.setOnCheckedChangeListener(this);
        saveButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;

            case R.id.btnSave:
                // An empty or whitespace-only answer is rejected, since the answer is stored
                // trimmed.
                if (TextUtils.isEmpty(answerInput.getText().toString().trim())) {
                    Toast.makeText(this, getText(R.string.warning_fill_out_answer), Toast.LENGTH_LONG).show();
                    return;
                }
                // The question key is stored first, then the answer under that question's own key;
                // for example, "question_3" maps to the trimmed answer.
                AppUtils.setKeyQuestion(getApplicationContext(), selectedQuestion);
                AppUtils.putStringPref(getApplicationContext(), selectedQuestion, answerInput.getText().toString().trim());
                Toast.makeText(this, getText(R.string.answer_is_saved), Toast.LENGTH_LONG).show();
                finish();
                break;
        }

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio id to its key; any other id leaves the current selection unchanged.
        switch (checkedId) {
            case R.id.question1:
                selectedQuestion = "question_1";
                break;

            case R.id.question2:
                selectedQuestion = "question_2";
                break;

            case R.id.question3:
                selectedQuestion = "question_3";
                break;

            case R.id.question4:
                selectedQuestion = "question_4";
                break;
        }
    }
}
