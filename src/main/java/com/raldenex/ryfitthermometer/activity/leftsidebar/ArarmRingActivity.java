/*
 * Lets the user pick one of three bundled alarm sounds. Each tap marks the chosen button with a
 * dot on its right edge, saves the asset name to the "alarm_ring_voice_name" preferences under
 * "ring_name", sends a "SelectRing" broadcast and plays a preview. On open, the dot is restored
 * from the saved name. Preview players are replaced on each tap and released in onDestroy.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.raldenex.ryfitthermometer.R;

import java.io.FileDescriptor;

@SuppressWarnings("deprecation")
public class ArarmRingActivity extends Activity {
	private final int SET_ALARM_RING = 1;
	private SharedPreferences preferences_Ring;
	private AssetFileDescriptor afd;
	private FileDescriptor fd;
	private AssetManager am;
	private MediaPlayer mp3;
	private String ring_Name;
	/**
	 * Asset file names. Indexes 0, 1 and 2 match the first, second and third ring buttons, and
	 * index 0 is the default when nothing is saved.
	 */
	private String[] rings = { "big.ogg", "nice.mp3", "sweet.mp3" };
	/**
	 * One intent is reused for every selection broadcast; only its action is set, so it carries no
	 * extras and receivers must read the choice from preferences.
	 */
	private Intent intent_Ring = new Intent();
	private final String Select_Ring_Finish = "SelectRing";
	private final String RingName = "ring_name";

	private Button first_ring_Btn, second_ring_Btn, third_ring_Btn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarm);
		preferences_Ring = getSharedPreferences("alarm_ring_voice_name",
				Context.MODE_PRIVATE);
		initView();
		mp3 = new MediaPlayer();
	}

	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		Drawable led = getResources().getDrawable(R.drawable.select_point);
		// setCompoundDrawables draws nothing unless the drawable already has bounds, so they are
		// set to its natural size here.
		led.setBounds(0, 0, led.getMinimumWidth(), led.getMinimumHeight());

		switch (v.getId()) {
		case R.id.back_to_lastpage:
			finish();
			break;

		case R.id.first_alarm_btn:
			first_ring_Btn.setCompoundDrawables(null, null, led, null);
			second_ring_Btn.setCompoundDrawables(null, null, null, null);
			third_ring_Btn.setCompoundDrawables(null, null, null, null);
			// commit writes synchronously, so the new name is stored before playMusic reads it
			// back under the same key.
			preferences_Ring.edit().putString(RingName, rings[0]).commit();
			intent_Ring.setAction(Select_Ring_Finish);
			playMusic(RingName, rings[0]);
			sendBroadcast(intent_Ring);
			break;

		case R.id.second_alarm_btn:
			first_ring_Btn.setCompoundDrawables(null, null, null, null);
			second_ring_Btn.setCompoundDrawables(null, null, led, null);
			third_ring_Btn.setCompoundDrawables(null, null, null, null);
			preferences_Ring.edit().putString(RingName, rings[1]).commit();
			intent_Ring.setAction(Select_Ring_Finish);
			sendBroadcast(intent_Ring);
			playMusic(RingName, rings[1]);
			break;

		case R.id.third_alarm_btn:
			first_ring_Btn.setCompoundDrawables(null, null, null, null);
			second_ring_Btn.setCompoundDrawables(null, null, null, null);
			third_ring_Btn.setCompoundDrawables(null, null, led, null);
			preferences_Ring.edit().putString(RingName, rings[2]).commit();
			intent_Ring.setAction(Select_Ring_Finish);
			sendBroadcast(intent_Ring);
			playMusic(RingName, rings[2]);
			break;
		}

	}

	private void initView() {
		first_ring_Btn = findViewById(R.id.first_alarm_btn);
		second_ring_Btn = findViewById(R.id.second_alarm_btn);
		third_ring_Btn = findViewById(R.id.third_alarm_btn);

		Drawable led = getResources().getDrawable(R.drawable.select_point);
		led.setBounds(0, 0, led.getMinimumWidth(), led.getMinimumHeight());

		// If the saved name matches none of the three entries, no branch runs and no button shows
		// the dot.
		String ringName = preferences_Ring.getString(RingName, rings[0]);
		if (rings[0].equals(ringName)) {
			first_ring_Btn.setCompoundDrawables(null, null, led, null);
			second_ring_Btn.setCompoundDrawables(null, null, null, null);
			third_ring_Btn.setCompoundDrawables(null, null, null, null);
		} else if (rings[1].equals(ringName)) {
			first_ring_Btn.setCompoundDrawables(null, null, null, null);
			second_ring_Btn.setCompoundDrawables(null, null, led, null);
			third_ring_Btn.setCompoundDrawables(null, null, null, null);
		} else if (rings[2].equals(ringName)) {
			first_ring_Btn.setCompoundDrawables(null, null, null, null);
			second_ring_Btn.setCompoundDrawables(null, null, null, null);
			third_ring_Btn.setCompoundDrawables(null, null, led, null);
		}
 
	}

	/**
	 * The first argument is a preferences key and the second is the fallback name. Because onClick
	 * commits before calling this, the lookup returns the name just saved: tapping the second
	 * button stores "nice.mp3", and this reads back "nice.mp3".
	 */
	public void playMusic(String Key_Music_Name, String music_Name) {
		try {
			am = getResources().getAssets();
			ring_Name = preferences_Ring.getString(Key_Music_Name, music_Name);
			afd = am.openFd(ring_Name);
			fd = afd.getFileDescriptor();
			// Releasing the previous preview stops its sound, so rapid taps never play two rings
			// at once.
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
	protected void onDestroy() {
		// Frees the last preview player when the screen closes.
		mp3.release();
		super.onDestroy();
	}
}
