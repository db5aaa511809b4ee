package com.mklimek.frameviedoview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the FrameVideoView library's view: a FrameLayout holding a TextureView that shows
 * a MediaPlayer's video, with a plain coloured placeholder view on top until the player is
 * prepared. The player does not wait for the TextureView's surface; the surface is attached to it
 * whenever it becomes available. The player is released when the view leaves the window.
 */
public class FrameVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    private final View placeholder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Surface surface;
    private FrameVideoViewListener listener;

    public FrameVideoView(Context context) {
        this(context, null);
    }

    public FrameVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        placeholder = new View(context);
        placeholder.setVisibility(GONE);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows placeholderColor, then makes a MediaPlayer for uri and prepares it asynchronously.
     * The outcome goes to the listener set at the time it arrives (so it may be set right after
     * this call): mediaPlayerPrepared hides the placeholder first; mediaPlayerPrepareFailed
     * (player errors, or any exception from setDataSource/prepareAsync, reported through the
     * main looper) leaves it shown. A previous player of this view is released first.
     */
    public void setup(Uri uri, int placeholderColor) {
        releasePlayer();
        placeholder.setBackgroundColor(placeholderColor);
        placeholder.setVisibility(VISIBLE);

        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        if (surface != null) {
            mp.setSurface(surface);
        }
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer prepared) {
                if (prepared != player) {
                    return;
                }
                placeholder.setVisibility(GONE);
                if (listener != null) {
                    listener.mediaPlayerPrepared(prepared);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer failed, int what, int extra) {
                if (failed == player) {
                    reportFailure(failed, "MediaPlayer error " + what + " (extra " + extra + ")");
                }
                return true;
            }
        });
        try {
            mp.setDataSource(getContext(), uri);
            mp.prepareAsync();
        } catch (final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mp == player) {
                        reportFailure(mp, e.getMessage() != null ? e.getMessage() : e.toString());
                    }
                }
            });
        }
    }

    public void setFrameVideoViewListener(FrameVideoViewListener listener) {
        this.listener = listener;
    }

    private void reportFailure(MediaPlayer mp, String error) {
        if (listener != null) {
            listener.mediaPlayerPrepareFailed(mp, error);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            MediaPlayer mp = player;
            player = null;
            mp.release();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        releasePlayer();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
