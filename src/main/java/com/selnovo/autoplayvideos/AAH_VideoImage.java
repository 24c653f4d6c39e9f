package com.selnovo.autoplayvideos;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * The video area of an auto-play row: a video view with the preview image laid over it. The
 * image hides when the first video frame is drawn and shows again when playback is stopped.
 * A row layout holds one of these; {@link AAH_CustomViewHolder} finds it by type.
 */
public class AAH_VideoImage extends FrameLayout {

    private CustomVideoView customVideoView;
    private ImageView imageView;

    public AAH_VideoImage(Context context) {
        super(context);
        init(context);
    }

    public AAH_VideoImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AAH_VideoImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        customVideoView = new CustomVideoView(context);
        addView(customVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        customVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    imageView.setVisibility(GONE);
                }
                return false;
            }
        });
    }

    public CustomVideoView getCustomVideoView() {
        return customVideoView;
    }

    ImageView getImageView() {
        return imageView;
    }

    /**
     * Stops playback, frees the player and shows the preview image again.
     */
    void stop() {
        customVideoView.stopPlayback();
        imageView.setVisibility(VISIBLE);
    }

    /**
     * VideoView that keeps its mute and looping choices and applies them to every player it
     * prepares, so they hold across a stop or a recreated surface.
     */
    public static class CustomVideoView extends VideoView {

        private MediaPlayer mediaPlayer;
        private boolean muted;
        private boolean looping;

        public CustomVideoView(Context context) {
            super(context);
            setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer = mp;
                    mp.setLooping(looping);
                    applyVolume();
                }
            });
        }

        public void muteVideo() {
            muted = true;
            applyVolume();
        }

        public void unmuteVideo() {
            muted = false;
            applyVolume();
        }

        void setLooping(boolean looping) {
            this.looping = looping;
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.setLooping(looping);
                } catch (IllegalStateException e) {
                    // The view released this player (surface gone); the next one gets the flag.
                    mediaPlayer = null;
                }
            }
        }

        @Override
        public void stopPlayback() {
            mediaPlayer = null;
            super.stopPlayback();
        }

        private void applyVolume() {
            if (mediaPlayer != null) {
                float volume = muted ? 0f : 1f;
                try {
                    mediaPlayer.setVolume(volume, volume);
                } catch (IllegalStateException e) {
                    // The view released this player (surface gone); the next one gets the volume.
                    mediaPlayer = null;
                }
            }
        }
    }
}
