package com.selnovo.activities.events;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;

/**
 * Shows the picture of a feed post, given as the URL extra "Image", over the whole screen. A tap
 * on the close view goes back.
 */
public class EventPostImageActivity extends AppBaseActivity {

    public static final String IMAGE = "Image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_post_image);
        ImageView image = (ImageView) findViewById(R.id.image);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String url = getIntent().getStringExtra(IMAGE);
        if (url != null && !url.isEmpty()) {
            HCApplication.getImageLoader().displayImage(url, image, HCApplication.getFeedImageOption());
        }
    }
}
