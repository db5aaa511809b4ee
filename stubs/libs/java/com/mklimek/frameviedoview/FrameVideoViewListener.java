package com.mklimek.frameviedoview;

import android.media.MediaPlayer;

/** Stand-in for FrameVideoView's listener: told whether the video's player got prepared. */
public interface FrameVideoViewListener {

    void mediaPlayerPrepared(MediaPlayer mediaPlayer);

    void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String error);
}
