/*
 * Shows a fired alarm: it reads a ring asset name and a reminder text from the launching intent's
 * extras, plays that asset through a MediaPlayer and shows the text in a dialog. Pressing the
 * dialog's button ends the whole process, and onDestroy releases whatever player is current.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Process;

import com.raldenex.ryfitthermometer.R;

import java.io.FileDescriptor;

@SuppressWarnings("deprecation")
public class AlarmComeToTopActivity extends Activity {
	private AssetFileDescriptor afd;
	private FileDescriptor fd;
	private AssetManager am;
	private MediaPlayer mp3;
	private String tips;
	private String[] rings = { "big.ogg", "nice.mp3", "sweet.mp3" };
	private final String RING_NAME = "RING_NAME";
	private final String TIPS = "TIPS";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_coming);

		// If the intent has no extras, getExtras returns null and the next line throws, so the
		// launcher must put both the RING_NAME and TIPS keys.
		Bundle bundle = getIntent().getExtras();
		String ring_name = bundle.getString(RING_NAME);
		tips = bundle.getString(TIPS);

		// A player is created first so that playMusic, which releases the current player before
		// building a new one, has one to release.
		mp3 = new MediaPlayer();
		playMusic(ring_name);

		new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("温馨提醒:")
				.setMessage(tips)
				.setPositiveButton("我知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								System.exit(0);
								Process.killProcess(Process.myPid());
							}
						}).show();
	}

	/**
	 * Opens the named file from the app's assets and plays it once. The start offset and length
	 * are passed because an asset's descriptor can point inside the packaged file. The descriptor
	 * is closed once the data source is set, and prepare runs synchronously before start. Any
	 * exception, such as a missing asset, is caught and nothing plays.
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
	protected void onDestroy() {
		mp3.release();
		super.onDestroy();
	}

}
