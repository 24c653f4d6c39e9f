package com.selnovo.autoplayvideos;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/**
 * Row of an auto-play video list. The row's layout must contain an {@link AAH_VideoImage}; the
 * holder finds the first one and plays the row's video in it. {@link AAH_CustomRecyclerView}
 * starts and pauses rows as they scroll; a row the user paused (setPaused(true)) is not started
 * again automatically.
 */
public class AAH_CustomViewHolder extends RecyclerView.ViewHolder {

    private final AAH_VideoImage aah_vi;
    private String imageUrl;
    private String videoUrl;
    private boolean looping;
    private boolean paused;
    private boolean playing;
    /**
     * The path or URL currently loaded into the video view; null when nothing is loaded.
     */
    private String loadedSource;

    public AAH_CustomViewHolder(View itemView) {
        super(itemView);
        aah_vi = findVideoImage(itemView);
    }

    private static AAH_VideoImage findVideoImage(View view) {
        if (view instanceof AAH_VideoImage) {
            return (AAH_VideoImage) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AAH_VideoImage found = findVideoImage(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * A different URL than before stops the old video and clears the paused choice.
     */
    public void setVideoUrl(String videoUrl) {
        if (!TextUtils.equals(this.videoUrl, videoUrl)) {
            stopVideo();
            paused = false;
        }
        this.videoUrl = videoUrl;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (aah_vi != null) {
            aah_vi.getCustomVideoView().setLooping(looping);
        }
    }

    /**
     * True when the user paused this row, which keeps it from being started on scroll.
     */
    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * True from playVideo until pauseVideo or stopVideo.
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Plays (or resumes) the row's video, from the downloaded copy when one exists, then calls
     * videoStarted.
     */
    public void playVideo() {
        if (aah_vi == null || TextUtils.isEmpty(videoUrl)) {
            return;
        }
        AAH_VideoImage.CustomVideoView videoView = aah_vi.getCustomVideoView();
        videoView.setLooping(looping);
        String source = playableSource(videoUrl);
        if (!source.equals(loadedSource)) {
            loadedSource = source;
            videoView.setVideoPath(source);
        }
        videoView.start();
        playing = true;
        videoStarted();
    }

    /**
     * Called each time playVideo starts the video; rows override it to update their controls.
     */
    public void videoStarted() {
    }

    public void pauseVideo() {
        if (aah_vi != null && playing) {
            aah_vi.getCustomVideoView().pause();
        }
        playing = false;
    }

    /**
     * Stops the video, frees its player and shows the preview image again.
     */
    public void stopVideo() {
        if (aah_vi != null && loadedSource != null) {
            aah_vi.stop();
        }
        loadedSource = null;
        playing = false;
    }

    public void muteVideo() {
        if (aah_vi != null) {
            aah_vi.getCustomVideoView().muteVideo();
        }
    }

    public void unmuteVideo() {
        if (aah_vi != null) {
            aah_vi.getCustomVideoView().unmuteVideo();
        }
    }

    public ImageView getAAH_ImageView() {
        return aah_vi != null ? aah_vi.getImageView() : null;
    }

    public AAH_VideoImage getAah_vi() {
        return aah_vi;
    }

    /**
     * The downloaded file for the URL (see AAH_DownloadService) when it is there, else the URL.
     */
    private String playableSource(String url) {
        String stored = AAH_Utils.getStoredPath(itemView.getContext(), url);
        if (stored != null && new File(stored).isFile()) {
            return stored;
        }
        return url;
    }
}
