/*
 * Plays one video full screen in a VideoView with standard media controls. onCreate chooses the
 * source: with FromDoc true the extra is used as a file path, otherwise the URL goes through the
 * application's cache proxy and the proxy address is played. onPause saves the position and the
 * prepared listener seeks back to it. Errors hide the spinner and show a toast.
 */
package com.selnovo.activities.viewers;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;

/**
 * Plays a video over the whole screen with the standard media controls. The extra "url" is the
 * video; with "FromDoc" true it is the path of a document from the download cache, otherwise a web
 * address of a feed video, which is played through the video cache proxy.
 */
public class VideoViewerActivity extends AppBaseActivity {

    public static final String URL = "url";
    public static final String FROM_DOC = "FromDoc";

    private VideoView videoView;
    private ProgressBar progressBar;
    /**
     * Playback position in milliseconds, 0 at first; it is set in onPause and used by onPrepared,
     * so a player prepared again after the activity returns resumes from there.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_viewer);
        videoView = (VideoView) findViewById(R.id.video_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                videoView.seekTo(position);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(VideoViewerActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and no completion callback follows.
                return true;
            }
        });

        String url = getIntent().getStringExtra(URL);
        boolean fromDoc = getIntent().getBooleanExtra(FROM_DOC, false);
        // With no URL the spinner is hidden and nothing plays, and no toast is shown.
        if (url == null || url.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        if (fromDoc) {
            videoView.setVideoPath(url);
        } else {
            videoView.setVideoURI(Uri.parse(HCApplication.getProxy(this).getProxyUrl(url)));
        }
    }

    @Override
    protected void onPause() {
        // The position is read before pausing so the next onPrepared can seek back to it.
        position = videoView.getCurrentPosition();
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
