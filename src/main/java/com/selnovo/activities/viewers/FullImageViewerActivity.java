package com.selnovo.activities.viewers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows one picture over the whole screen. The picture is a web URL, or with isLocal a path of a
 * file on the device (for example a document from the download cache).
 */
public class FullImageViewerActivity extends AppBaseActivity {

    public static final String URL = "url";
    public static final String IS_LOCAL = "isLocal";

    private ImageView image;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_viewer);
        image = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showImage(getIntent().getStringExtra(URL), getIntent().getBooleanExtra(IS_LOCAL, false));
    }

    private void showImage(String url, boolean isLocal) {
        if (url == null || url.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        // A local path becomes a file URI for the image loader.
        String uri = isLocal && !url.startsWith("file://") ? "file://" + url : url;
        HCApplication.getImageLoader().displayImage(uri, image, HCApplication.getFeedImageOption(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Callers also pass the application context, so the intent starts a new task when needed.
     */
    public static Intent getIntent(Context context, String url, boolean isLocal) {
        Intent intent = new Intent(context, FullImageViewerActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(IS_LOCAL, isLocal);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
