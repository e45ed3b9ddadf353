/*
 * Drives the high-temperature alarm screen. It toggles an on/off state kept in the "alarm_state"
 * preferences, shows the ring name kept in the "ring" preferences (default "big.ogg"), and opens
 * the ring-selection and medicine screens. When started with IS_HIGH_TEM true while the alarm is
 * on, it shows a reminder dialog and plays that ring from the app assets. A receiver registered on
 * resume for ACTION_SELECT_RING refreshes the shown ring name once per registration.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldenex.ryfitthermometer.R;

import java.io.FileDescriptor;

/*
 * 选取提醒页面的闹钟铃声
 */
public class RemindActivity extends Activity {

	/**
	 * Mirrors the stored alarm_state; initView sets it before showHighTemPopWindow reads it, so
	 * that order in onCreate matters.
	 */
	private boolean isAlarm = true;
	private Button mCloseOrOpenAlarmBtn;
	private Button mSelectAlarmBtn;
	private TextView mAlarmNameTxt;
	private SharedPreferences preferences_Ring_Name;
	private SharedPreferences preferences_Alarm_State;
	private RingBroadReceiver ringBroadReceiver;
	private String ring_Name;
	/**
	 * Request code for the ring picker; the shown name is refreshed by RingBroadReceiver rather
	 * than by onActivityResult.
	 */
	private final int SET_ALARM_RING = 0X01;

	private final String IS_HIGH_TEM = "IS_HIGH_TEM";
	private boolean IsRequestFromAlarm = false;
	public final static String ACTION_SELECT_RING = "SelectRingBroadCast";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_layout);
		IsRequestFromAlarm = getIntent()
				.getBooleanExtra(IS_HIGH_TEM, false);
		preferences_Ring_Name = getSharedPreferences("ring", MODE_PRIVATE);
		preferences_Alarm_State = getSharedPreferences("alarm_state",
				MODE_PRIVATE);
		initView();
		// Starting with a player object lets playMusic and onDestroy call release without a null
		// check.
		mp3 = new MediaPlayer();
		// Must follow initView, which loads isAlarm and ring_Name.
		showHighTemPopWindow();

	}

	private void showHighTemPopWindow() {
		if (isAlarm) {
			if (IsRequestFromAlarm) {
				//弹出高温提醒窗口
				new AlertDialog.Builder(RemindActivity.this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("温馨提醒:")
				.setMessage(getResources().getString(R.string.high_tem_tips))
				.setPositiveButton("我知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
				// Plays the ring name read in initView, not any name selected later.
				playMusic(ring_Name);
			}
		}
	}

	/**
	 * Opens the named asset, releases the previous player and starts a new one on the music
	 * stream. The data source uses the asset's start offset and length because the descriptor may
	 * cover a larger file. prepare blocks until ready; any exception, such as a missing asset, is
	 * caught, and then no sound plays.
	 */
	public void playMusic(String ring_Name) {
		try {
			am = getResources().getAssets();
			afd = am.openFd(ring_Name);
			fd = afd.getFileDescriptor();

			mp3.release();
			mp3 = new MediaPlayer();
			mp3.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp3.setDataSource(fd, afd.getStartOffset(), afd.getLength());
			afd.close();
			mp3.prepare();
			mp3.start();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void initView() {
		mCloseOrOpenAlarmBtn = findViewById(R.id.high_temperature_alarm);
		// Defaults to on when the key has never been written.
		boolean isOpenAlarm = preferences_Alarm_State.getBoolean(
				"alarm_state", true);
		if (isOpenAlarm) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.open_alarm);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			mCloseOrOpenAlarmBtn.setCompoundDrawables(null, null, drawable,
					null);
			isAlarm = true;
		} else {
			Drawable drawable = getResources().getDrawable(
					R.drawable.close_alarm);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			mCloseOrOpenAlarmBtn.setCompoundDrawables(null, null, drawable,
					null);
			isAlarm = false;
		}
		mSelectAlarmBtn = findViewById(R.id.select_alarm_btn);
		mAlarmNameTxt = findViewById(R.id.alarm_name_txtView);
		ring_Name = preferences_Ring_Name.getString("ring_name", "big.ogg");
		mAlarmNameTxt.setText(ring_Name);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_to_lastpage:
			 finish();
			break;
		case R.id.high_temperature_alarm:
			if (isAlarm) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.close_alarm);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				mCloseOrOpenAlarmBtn.setCompoundDrawables(null, null, drawable,
						null);
				isAlarm = false;
				// Each toggle is persisted at once, so the next onCreate restores it.
				preferences_Alarm_State.edit()
						.putBoolean("alarm_state", isAlarm).commit();
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.open_alarm);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				mCloseOrOpenAlarmBtn.setCompoundDrawables(null, null, drawable,
						null);
				isAlarm = true;
				preferences_Alarm_State.edit()
						.putBoolean("alarm_state", isAlarm).commit();
			}
			break;
		case R.id.select_alarm_btn:
			Intent select_alarm = new Intent(RemindActivity.this,
					SelectArarmRingActivity.class);
			startActivityForResult(select_alarm, SET_ALARM_RING);
			break;
		case R.id.take_medican:
			Intent intent = new Intent(this, TakeMedicineActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A resume registers a receiver unless one is still registered. It refreshes the ring name
		// shown and unregisters itself after the first broadcast.
		if (ringBroadReceiver == null) {
			ringBroadReceiver = new RingBroadReceiver();
			IntentFilter filter = new IntentFilter(ACTION_SELECT_RING);
			registerReceiver(ringBroadReceiver, filter);
		}
	}

	public class RingBroadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String ringName = preferences_Ring_Name.getString("ring_name",
					"big.ogg");
			mAlarmNameTxt.setText(ringName);
			context.unregisterReceiver(this);
			ringBroadReceiver = null;
		}

	}
	
	@Override
	protected void onDestroy() {
		// Only unregisters while a receiver is still registered, because unregistering one that
		// already removed itself throws IllegalArgumentException.
		if (ringBroadReceiver != null) {
			unregisterReceiver(ringBroadReceiver);
		}
		// Frees the player created in onCreate or the last playMusic call.
		mp3.release();
		super.onDestroy();
	}
	
	private AssetFileDescriptor afd = null;
	private AssetManager am = null;
	private FileDescriptor fd = null;
	private MediaPlayer mp3;
}
