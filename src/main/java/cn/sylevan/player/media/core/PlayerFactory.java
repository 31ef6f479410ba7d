/*
 * Picks the IPlayer implementation: true returns a single NativePlayer kept in a static field, and
 * false returns NativeVideoPlayer.getInstance() after calling its replaceHandler.
 */
package cn.sylevan.player.media.core;

import android.util.Log;

import cn.sylevan.player.media.NativeVideoPlayer;

public class PlayerFactory {
    private static final String TAG = "PlayerFactory";

    /**
     * Created on the first hardware request and never cleared here, so every later true call
     * returns the same object.
     */
    private static IPlayer mAndroidPlayer;

    public static IPlayer getInstance(boolean isHardware) {
        Log.i(TAG, "isHardware:" + isHardware);

        if (isHardware) {
            if (mAndroidPlayer == null) {
                mAndroidPlayer = new NativePlayer();
            }
            return mAndroidPlayer;
        } else {
            NativeVideoPlayer player = NativeVideoPlayer.getInstance();
            player.replaceHandler();
            return player;
        }
    }
}
