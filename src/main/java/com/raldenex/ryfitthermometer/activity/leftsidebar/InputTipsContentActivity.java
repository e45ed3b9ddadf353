/*
 * Edits a reminder text of up to 75 characters and shows a live "n/75" counter. The intent's flags
 * choose where the text is stored. A value of exactly 100 means an existing alarm is being edited,
 * and the text goes to "one_alarm_record" under NOTICE_TIPS. Any other value means a new alarm,
 * and the text goes to "alarm_tips" with an "isAddTips" marker. That marker is reset to "no" on
 * open, so leaving without submitting reads as no text added.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldenex.ryfitthermometer.R;

public class InputTipsContentActivity extends Activity implements
		TextWatcher {

	private EditText tip_editText;
	private TextView tips_txt_view;
	private ImageView submit_tips;
	private String inputStr;

	private final int CHANGE = 1;
	private final String NOTICE_TIPS = "NOTICE_TIPS";
	private final String TipsContent = "tips_content";
	private final int Tips_Flag = 100;

	private SharedPreferences preferences_One_Record;
	private SharedPreferences preferences_Tips_Des;

	private boolean isRequestFromModifyPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_tips);
		// This is an equality test, so any extra flag bits alongside 100 send the intent down the
		// new-alarm path.
		if (getIntent().getFlags() == Tips_Flag) {
			isRequestFromModifyPage = true;
			preferences_One_Record = getSharedPreferences("one_alarm_record",
					Context.MODE_PRIVATE);
		} else {
			isRequestFromModifyPage = false;
			preferences_Tips_Des = getSharedPreferences("alarm_tips",
					Context.MODE_PRIVATE);
			// Reset on every open, so a value left by an earlier session cannot be mistaken for a
			// fresh submission.
			preferences_Tips_Des.edit().putString("isAddTips", "no").commit();
		}
		initView();
	}

	private void initView() {
		tip_editText = findViewById(R.id.tips_edit_text);
		tip_editText.addTextChangedListener(this);
		// This limit matches the "/75" in the counter, so the displayed count never exceeds its
		// maximum.
		tip_editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				75) });
		tips_txt_view = findViewById(R.id.input_percent);
		submit_tips = findViewById(R.id.submit_tips);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_to_alarmpage:
			finish();
			break;
		case R.id.submit_tips:
			// Trimming means input made only of spaces is rejected the same as an empty field.
			String tips_des = tip_editText.getText().toString().trim();
			if (tips_des.length() == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.pls_input_valid_des),
						Toast.LENGTH_SHORT).show();
			} else {
				if (isRequestFromModifyPage) {
					preferences_One_Record.edit()
							.putString(NOTICE_TIPS, tips_des).commit();
				} else {
					preferences_Tips_Des.edit()
							.putString(TipsContent, tips_des).commit();
					// Set only after the text is committed, so a reader that sees "yes" finds
					// tips_content already stored.
					preferences_Tips_Des.edit().putString("isAddTips", "yes")
							.commit();
				}
				finish();
			}
			break;
		}
	}

	/**
	 * Built by a field initializer while the activity is created on the main thread, so the
	 * counter update runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE:
				// inputStr is always set by afterTextChanged before the message is sent. For
				// example, typing "hello" shows "5/75".
				int length = inputStr.length();
				String str = String.valueOf(length) + "/75";
				tips_txt_view.setText(str);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void afterTextChanged(Editable s) {
		inputStr = s.toString();
		handler.sendEmptyMessage(CHANGE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
