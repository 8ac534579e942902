/*
 * Plays a looping background track together with a repeating vibration, through one static
 * MediaPlayer shared by all callers. stopBgMusic cancels the vibration and stops and releases that
 * player.
 */
package com.brimetix.littlesnail.others;

import android.content.Context;
import android.media.MediaPlayer;

import com.fenlanor.core.utils.VibratorUtil;
import com.brimetix.littlesnail.R;

public class BgMusicPlayer {
    private static MediaPlayer player;
    public static void playBgMusic(Context context) {
        long pattern[] = {500, 500, 500};
        // A player is created only when none exists or the current one is not playing, so repeated
        // calls while music plays change nothing.
        if (player == null||!player.isPlaying()) {
            player = MediaPlayer.create(context, R.raw.bg_music1);
            player.setLooping(true);
            player.start();
            VibratorUtil.vibrate(context.getApplicationContext(), pattern, 1);
        }
    }

    public static void stopBgMusic(Context context) {
        VibratorUtil.virateCancle(context.getApplicationContext());
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
