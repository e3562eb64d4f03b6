/*
 * Plays the notification sound one request at a time. A request made while the sound is playing
 * adds a placeholder to a queue. When playback completes, the player is released and one queued
 * request is played, so the requests sound in sequence.
 */
package com.welmeren.util;

import android.media.MediaPlayer;
import android.util.Log;

import com.welmeren.androidapp.MainActivity;
import com.welmeren.androidapp.R;

import java.util.ArrayDeque;

public class AlertSoundManager {

    private static AlertSoundManager sInstance;

    public static synchronized AlertSoundManager defaultInstance() {
        if (sInstance == null) {
            sInstance = new AlertSoundManager();
        }
        return sInstance;
    }

    private MediaPlayer mediaPlayer;
    /**
     * The queue holds only placeholder objects, and its size is the number of plays still owed.
     */
    private final ArrayDeque playingQueue = new ArrayDeque();

    public synchronized void playNotificationSound() {
        if (mediaPlayer != null) {
            Log.d("NotificationMediaPlayer", "KwcAlert sound is playing, queue it to play later");
            playingQueue.add(new Object());
        } else {
            // This needs `MainActivity.mainActivity` to be set, because its application context
            // loads the sound resource.
            mediaPlayer = MediaPlayer.create(MainActivity.mainActivity.getApplicationContext(), R.raw.notification);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // The player is released and cleared before `scheduleNext`, so the next
                    // request creates a fresh player instead of being queued again.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    scheduleNext();
                }
            });

            mediaPlayer.start();
        }
    }

    private synchronized void scheduleNext() {
        // Each completion uses up one placeholder. Three quick requests therefore play three
        // times, one after another.
        if (playingQueue.poll() != null) {
            playNotificationSound();
        }
    }

}
