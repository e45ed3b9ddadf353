/*
 * Lets the user pick one of three bundled audio assets as an alarm ring, marks the chosen button
 * and plays a preview of it. As in the repeat-day screen, the Intent flags choose the storage. A
 * value of exactly 100 uses "one_alarm_record" under "NOTICE_RING"; anything else uses "ring"
 * under "ring_name". onCreate opens the file, initView marks the saved choice, and onClick saves a
 * new choice and calls playMusic, which replaces the single MediaPlayer that onDestroy releases.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar;

import android.app.Activity;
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

public class SelectArarmRingActivity extends Activity {

    private final int SET_ALARM_RING = 0x01;
    /**
     * After initView with a known name, or after any ring tap, exactly one of these three shows
     * the marker drawable.
     */
    private Button first_ring_Btn, second_ring_Btn, third_ring_Btn;
    private SharedPreferences preferences_Ring, preferences_One_Record;
    private MediaPlayer mp3;
    /**
     * Asset file names. Each index matches the button order, and the stored preference value is
     * the file name itself.
     */
    private String[] rings = {"big.ogg", "nice.mp3", "sweet.mp3"};
    private AssetManager am;
    private AssetFileDescriptor afd;
    private FileDescriptor fd;
    /**
     * This one Intent is reused for every broadcast; its action is set again before each send.
     */
    private Intent intent_Ring = new Intent();
    private final String Select_Ring_Finish = "SelectRingBroadCast";
    private final int Flag = 100;
    private String ring_Name;
    //isRequestFromModify 为true 表示是通过修改闹钟页面传来的请求
    private boolean isRequestFromModify = false;
    private final String NOTICE_RING = "NOTICE_RING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_alarm);
        // The flags are compared by equality with 100. Any other value, including 100 combined
        // with extra bits, selects the "ring" file.
        if (getIntent().getFlags() == Flag) {
            isRequestFromModify = true;
            preferences_One_Record = getSharedPreferences("one_alarm_record", MODE_PRIVATE);
        } else {
            preferences_Ring = getSharedPreferences("ring", MODE_PRIVATE);
        }
        initView();
        // The player is created here so that onDestroy, and the first playMusic call, always have
        // a non-null player to release.
        mp3 = new MediaPlayer();
    }

    /**
     * Each ring button clears the other two markers and stores its file name. In default mode it
     * then broadcasts an Intent with action "SelectRingBroadCast"; this happens after the commit,
     * so a receiver reading "ring" sees the new value. In edit mode the choice is only saved.
     * Either way the preview plays next.
     */
    public void onClick(View view) {
        Drawable drawable = getResources().getDrawable(R.drawable.select_point);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        switch (view.getId()) {
            case R.id.back_to_lastpage:
                finish();
                break;
            case R.id.first_alarm_btn:
                first_ring_Btn.setCompoundDrawables(null, null, drawable, null);
                second_ring_Btn.setCompoundDrawables(null, null, null, null);
                third_ring_Btn.setCompoundDrawables(null, null, null, null);
                if (isRequestFromModify) {
                    preferences_One_Record.edit().putString("NOTICE_RING", rings[0]).commit();
                } else {
                    preferences_Ring.edit().putString("ring_name", rings[0]).commit();
                    intent_Ring.setAction(Select_Ring_Finish);
                    sendBroadcast(intent_Ring);
                }
                // Passes the key that matches the mode, so playMusic reads back the value just
                // committed. The file name is the fallback if the key is missing.
                if (isRequestFromModify) {
                    playMusic(NOTICE_RING, rings[0]);
                } else {
                    playMusic("ring_name", rings[0]);
                }
                break;
            case R.id.second_alarm_btn:
                first_ring_Btn.setCompoundDrawables(null, null, null, null);
                second_ring_Btn.setCompoundDrawables(null, null, drawable, null);
                third_ring_Btn.setCompoundDrawables(null, null, null, null);
                if (isRequestFromModify) {
                    preferences_One_Record.edit().putString("NOTICE_RING", rings[1]).commit();
                } else {
                    preferences_Ring.edit().putString("ring_name", rings[1]).commit();
                    intent_Ring.setAction(Select_Ring_Finish);
                    sendBroadcast(intent_Ring);
                }
                if (isRequestFromModify) {
                    playMusic(NOTICE_RING, rings[1]);
                } else {
                    playMusic("ring_name", rings[1]);
                }
                break;
            case R.id.third_alarm_btn:
                first_ring_Btn.setCompoundDrawables(null, null, null, null);
                second_ring_Btn.setCompoundDrawables(null, null, null, null);
                third_ring_Btn.setCompoundDrawables(null, null, drawable, null);
                if (isRequestFromModify) {
                    preferences_One_Record.edit().putString("NOTICE_RING", rings[2]).commit();
                } else {
                    preferences_Ring.edit().putString("ring_name", rings[2]).commit();
                    intent_Ring.setAction(Select_Ring_Finish);
                    sendBroadcast(intent_Ring);
                }
                if (isRequestFromModify) {
                    playMusic(NOTICE_RING, rings[2]);
                } else {
                    playMusic("ring_name", rings[2]);
                }
                break;
        }
    }

    private void initView() {
        first_ring_Btn = findViewById(R.id.first_alarm_btn);
        second_ring_Btn = findViewById(R.id.second_alarm_btn);
        third_ring_Btn = findViewById(R.id.third_alarm_btn);
        Drawable drawable = getResources().getDrawable(R.drawable.select_point);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // A missing key defaults to "big.ogg", which marks the first button. A stored name that
        // matches none of the three leaves all three buttons unmarked.
        if (isRequestFromModify) {
            ring_Name = preferences_One_Record.getString(NOTICE_RING, rings[0]);
        } else {
            ring_Name = preferences_Ring.getString("ring_name", rings[0]);
        }
        if (rings[0].equals(ring_Name)) {
            first_ring_Btn.setCompoundDrawables(null, null, drawable, null);
            second_ring_Btn.setCompoundDrawables(null, null, null, null);
            third_ring_Btn.setCompoundDrawables(null, null, null, null);
        } else if (rings[1].equals(ring_Name)) {
            first_ring_Btn.setCompoundDrawables(null, null, null, null);
            second_ring_Btn.setCompoundDrawables(null, null, drawable, null);
            third_ring_Btn.setCompoundDrawables(null, null, null, null);
        } else if (rings[2].equals(ring_Name)) {
            first_ring_Btn.setCompoundDrawables(null, null, null, null);
            second_ring_Btn.setCompoundDrawables(null, null, null, null);
            third_ring_Btn.setCompoundDrawables(null, null, drawable, null);
        }
    }


    //播放音乐文件
    public void playMusic(String Key_Music_Name, String music_Name) {
        // Looks up the file name under the given key and opens that asset. The old player is
        // released only after the open succeeds, so a missing asset leaves any running preview
        // untouched. The start offset and length are passed because an asset descriptor can point
        // into a larger packaged file.
        try {
            am = getResources().getAssets();
            if (isRequestFromModify) {
                ring_Name = preferences_One_Record.getString(Key_Music_Name, music_Name);
            } else {
                ring_Name = preferences_Ring.getString(Key_Music_Name, music_Name);
            }
            afd = am.openFd(ring_Name);
            fd = afd.getFileDescriptor();
            mp3.release();
            mp3 = new MediaPlayer();
            mp3.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp3.setDataSource(fd, afd.getStartOffset(), afd.getLength());
            // The asset descriptor is closed after setDataSource and before prepare.
            afd.close();
            mp3.prepare();
            mp3.start();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases whichever player playMusic created last, or the one from onCreate if nothing
        // was played.
        mp3.release();
        super.onDestroy();
    }
}
