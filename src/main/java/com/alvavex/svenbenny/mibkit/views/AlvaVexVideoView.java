/*
 * A VideoView that keeps a looping flag and hands it to the MediaPlayer once a source is prepared.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The view a media item plays in; it may loop its source.
 */
public class AlvaVexVideoView extends VideoView {
    private boolean looping;

    public AlvaVexVideoView(Context context) {
        this(context, null);
    }

    public AlvaVexVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Applied only at prepare time, so setLooping affects the next source that is
                // prepared, not one already playing; a prepared listener set by a caller replaces
                // this one.
                mp.setLooping(looping);
            }
        });
    }

    public void setSource(Uri uri) {
        setVideoURI(uri);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }
}
