/*
 * Part of the host that runs the app under Robolectric: the parts of a phone that Robolectric leaves
 * out and that both the start command and the tests need. Its media player plays the app's assets
 * (Robolectric's player knows no media unless told), and an alarm scheduled with AlarmManager is
 * delivered as the system delivers it: its PendingIntent's broadcast goes to the receivers that the
 * package manager finds for it in the manifest.
 */
package com.raldenex.ryfitthermometer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Phone {

    /** A played sound lasts this long (it starts again when looping). */
    private static final int SOUND_MS = 3000;

    private static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private static final Map<DataSource, String> sounds = new HashMap<DataSource, String>();

    private Phone() {
    }

    /**
     * Declares the app's assets to the media player. The app opens a new descriptor for each play,
     * so a sound is known by where it starts in the package, and named by its asset name.
     */
    public static void declareMedia(Context context) throws IOException {
        final Map<Long, String> byOffset = new HashMap<Long, String>();
        sounds.clear();
        for (String name : context.getAssets().list("")) {
            try (AssetFileDescriptor afd = context.getAssets().openFd(name)) {
                byOffset.put(afd.getStartOffset(), name);
                sounds.put(DataSource.toDataSource(name), name);
            } catch (IOException e) {
                // a folder or a compressed file: not a sound
            }
        }
        DataSource.setFileDescriptorTransform((fd, offset) ->
                byOffset.containsKey(offset) ? byOffset.get(offset) : fd + "@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The asset names of the sounds playing now. */
    public static List<String> playing() {
        List<String> out = new ArrayList<String>();
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED) {
                out.add(sounds.containsKey(shadow.getDataSource()) ? sounds.get(shadow.getDataSource()) : "?");
            }
        }
        return out;
    }

    /**
     * Delivers the alarm that comes first, as the system does when its time comes: a repeating
     * one stays scheduled. Returns false when none is scheduled.
     */
    public static boolean fireNextAlarm(Context context) throws Exception {
        // The alarm fires now, whatever Robolectric's clock reads, unlike the system, which waits
        // for its trigger time.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm == null) {
            return false;
        }
        // A repeating alarm keeps its old trigger time here, so the next call fires the same alarm
        // again. The system would instead move it forward by its interval.
        if (alarm.interval == 0) {
            alarms.getNextScheduledAlarm();
        }
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
            receiver.onReceive(context, new Intent(intent));
        }
        return true;
    }
}
