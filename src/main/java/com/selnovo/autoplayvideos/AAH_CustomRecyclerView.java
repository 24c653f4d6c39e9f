package com.selnovo.autoplayvideos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * RecyclerView that plays the video of its most visible {@link AAH_CustomViewHolder} row, once
 * at least the set percentage of that row's video area is on screen, and pauses the others.
 * It checks after every scroll and layout. With setDownloadVideos(true) the videos of the rows
 * it sees are saved by {@link AAH_DownloadService} and then played from the saved file.
 */
public class AAH_CustomRecyclerView extends RecyclerView {

    private static final String DOWNLOAD_FOLDER = "Video";

    private Activity activity;
    private boolean checkForMp4 = true;
    private boolean downloadVideos = false;
    private float visiblePercent = 100f;
    /**
     * URLs handed to the download service by this list, so each is asked for once.
     */
    private final Set<String> requestedDownloads = new HashSet<>();
    private final Rect rect = new Rect();

    public AAH_CustomRecyclerView(Context context) {
        super(context);
        init();
    }

    public AAH_CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AAH_CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A row that leaves the screen stops playing.
                ViewHolder holder = getChildViewHolder(view);
                if (holder instanceof AAH_CustomViewHolder && ((AAH_CustomViewHolder) holder).isPlaying()) {
                    ((AAH_CustomViewHolder) holder).pauseVideo();
                }
            }
        });
    }

    /**
     * The activity that hosts the list; it starts the download service.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * True plays only URLs whose path ends in ".mp4"; false plays any video URL.
     */
    public void setCheckForMp4(boolean checkForMp4) {
        this.checkForMp4 = checkForMp4;
    }

    /**
     * True saves the videos of the rows shown, for playing from the device afterwards.
     */
    public void setDownloadVideos(boolean downloadVideos) {
        this.downloadVideos = downloadVideos;
    }

    /**
     * Share (0 to 100) of a row's video area that must be on screen before it plays.
     */
    public void setVisiblePercent(float visiblePercent) {
        this.visiblePercent = visiblePercent;
    }

    /**
     * Stops the videos of every row on screen.
     */
    public void stopVideos() {
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder instanceof AAH_CustomViewHolder) {
                ((AAH_CustomViewHolder) holder).stopVideo();
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        playAvailableVideos();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            playAvailableVideos();
        }
    }

    /**
     * Plays the row whose video is the most visible (at or above visiblePercent) unless the user
     * paused it, and pauses every other playing row.
     */
    private void playAvailableVideos() {
        AAH_CustomViewHolder best = null;
        float bestPercent = 0f;
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder viewHolder = getChildViewHolder(getChildAt(i));
            if (!(viewHolder instanceof AAH_CustomViewHolder)) {
                continue;
            }
            AAH_CustomViewHolder holder = (AAH_CustomViewHolder) viewHolder;
            String url = holder.getVideoUrl();
            if (!isVideoUrl(url) || holder.getAah_vi() == null || !holder.getAah_vi().isShown()) {
                continue;
            }
            if (downloadVideos) {
                download(url);
            }
            float percent = visiblePercentOf(holder.getAah_vi());
            if (percent >= visiblePercent && percent > bestPercent) {
                best = holder;
                bestPercent = percent;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder viewHolder = getChildViewHolder(getChildAt(i));
            if (viewHolder instanceof AAH_CustomViewHolder && viewHolder != best
                    && ((AAH_CustomViewHolder) viewHolder).isPlaying()) {
                ((AAH_CustomViewHolder) viewHolder).pauseVideo();
            }
        }
        if (best != null && !best.isPlaying() && !best.isPaused()) {
            best.playVideo();
        }
    }

    private boolean isVideoUrl(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        if (!checkForMp4) {
            return true;
        }
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase(Locale.US).endsWith(".mp4");
    }

    /**
     * Percentage of the view's height inside this list. A view taller than the list counts as
     * fully visible when it fills the list.
     */
    private float visiblePercentOf(View view) {
        int height = view.getHeight();
        if (height <= 0 || getHeight() <= 0) {
            return 0f;
        }
        rect.set(0, 0, view.getWidth(), height);
        offsetDescendantRectToMyCoords(view, rect);
        int visible = Math.min(rect.bottom, getHeight()) - Math.max(rect.top, 0);
        if (visible <= 0) {
            return 0f;
        }
        return visible * 100f / Math.min(height, getHeight());
    }

    private void download(String url) {
        if (!url.startsWith("http") || requestedDownloads.contains(url)) {
            return;
        }
        Context context = activity != null ? activity : getContext();
        if (AAH_Utils.isVideoDownloaded(context, url)) {
            return;
        }
        requestedDownloads.add(url);
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        Intent intent = new Intent(context, AAH_DownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("path", new File(base, DOWNLOAD_FOLDER).getAbsolutePath());
        context.startService(intent);
    }
}
