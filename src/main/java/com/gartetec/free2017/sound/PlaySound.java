package com.gartetec.free2017.sound;

import android.media.MediaPlayer;

import com.gartetec.free2017.App;

public class PlaySound {
    private MediaPlayer mediaPlayer;
    private boolean isMusic = true;

    /**
     * Each call creates a new player, released when its sound ends; nothing is created while music
     * is switched off.
     */
    public void play(int sound){
        if (isMusic){
            mediaPlayer = MediaPlayer.create(App.getContext(), sound);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        }
    }

    public void setMusic(boolean music) {
        isMusic = music;
    }
}
