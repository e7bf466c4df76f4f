// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ui.SimpleExoPlayerView: a frame that shows the
// default artwork (no video is rendered); the controls are the child views the layout puts inside it.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setDefaultArtwork(Bitmap defaultArtwork) {
        setBackground(new BitmapDrawable(getResources(), defaultArtwork));
    }
}
