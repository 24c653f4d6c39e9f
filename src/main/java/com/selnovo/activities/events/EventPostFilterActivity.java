/*
 * Lets the user overlay a new post's picture and returns the flattened result. onCreate calls
 * initViews, readExtras and init in that order: init needs the views and the lists that readExtras
 * guarantees are non-null. The picture is decoded on the executor and stored in the picture field
 * once posted back to the UI thread. Each grid click loads its overlay into its own ImageView
 * through Picasso. On Done, composeImage reads those ImageViews' current drawables, so the file
 * holds only what is shown at that moment.
 */
package com.selnovo.activities.events;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.adapters.EventPostFilterAdapter;
import com.selnovo.models.db.Filter;
import com.selnovo.models.db.Page;
import com.selnovo.presenters.impl.PostFilterPresenter;
import com.selnovo.presenters.interfaces.IFilterPresenter;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IPostFilterView;
import com.squareup.picasso.Picasso;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lets the user put one graphic filter and one text overlay over the picture of a new post. The
 * picture comes as the Uri extra "imagePath", the choices as the Filter lists "filterList"
 * (graphics) and "textList" (texts); each list ends with the "no overlay" entry whose url is null.
 * "Done" flattens picture and overlays into a JPEG in app-private storage and returns its file name
 * as the extra "image" with RESULT_OK, which EventNewPostPresenter reads with openFileInput.
 */
public class EventPostFilterActivity extends AppBaseActivity implements IPostFilterView {

    /**
     * Public extra keys, shared with the activities that start this screen and read its result.
     */
    public static final String FILTER_LIST = "filterList";
    public static final String TEXT_LIST = "textList";
    public static final String IMAGE_PATH = "imagePath";
    public static final String RESULT_IMAGE = "image";
    /**
     * Name of the result file under the app's files directory.
     */
    private static final String RESULT_FILE_NAME = "post_filtered_image.jpg";

    /**
     * Created with the activity; onResume and onPause are forwarded to it in that order of the
     * lifecycle.
     */
    private IFilterPresenter presenter = new PostFilterPresenter(this);
    private View header;
    private ImageView image;
    private ImageView filterOverlay;
    private ImageView textOverlay;
    private GridView filterGrid;
    private GridView textGrid;
    private View done;
    private View cancel;

    /**
     * Both lists are non-null after readExtras, empty when the extra was missing.
     */
    private ArrayList<Filter> filters;
    private ArrayList<Filter> texts;
    private EventPostFilterAdapter filterAdapter;
    private EventPostFilterAdapter textAdapter;
    /**
     * Stays null until the background decode finishes, and stays null if it fails or no Uri was
     * given; Done checks it.
     */
    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_post_filter);
        // Order matters: init reads the lists from readExtras and the views from initViews.
        initViews();
        readExtras();
        init();
    }

    private void initViews() {
        header = findViewById(R.id.header);
        image = (ImageView) findViewById(R.id.image);
        filterOverlay = (ImageView) findViewById(R.id.filter_overlay);
        textOverlay = (ImageView) findViewById(R.id.text_overlay);
        filterGrid = (GridView) findViewById(R.id.filter_list);
        textGrid = (GridView) findViewById(R.id.text_list);
        done = findViewById(R.id.done);
        cancel = findViewById(R.id.btn_cancel);
    }

    @SuppressWarnings("unchecked")
    private void readExtras() {
        Intent intent = getIntent();
        // Unchecked casts of the Serializable extras; a missing extra gives null, replaced by an
        // empty list below.
        filters = (ArrayList<Filter>) intent.getSerializableExtra(FILTER_LIST);
        texts = (ArrayList<Filter>) intent.getSerializableExtra(TEXT_LIST);
        if (filters == null) {
            filters = new ArrayList<>();
        }
        if (texts == null) {
            texts = new ArrayList<>();
        }
        final Uri imagePath = intent.getParcelableExtra(IMAGE_PATH);
        if (imagePath != null) {
            // Decoding a camera picture takes a while, so it runs on the executor.
            HCApplication.addTaskToExecutor(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread; the bitmap is handed back through UIThread
                    // because the ImageView may only be touched there.
                    final Bitmap bitmap = CommonUtils.getBitmapFromFile(getApplicationContext(), imagePath);
                    UIThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have been closed during the decode; then the bitmap
                            // is dropped.
                            if (!isDestroyed() && bitmap != null) {
                                picture = bitmap;
                                image.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

    private void init() {
        filterAdapter = new EventPostFilterAdapter(this, filters, true);
        textAdapter = new EventPostFilterAdapter(this, texts, false);
        // The "no overlay" entry, last in each list, starts selected.
        filterAdapter.setSelectedPosition(Math.max(filters.size() - 1, 0));
        // Math.max keeps the position valid for an empty list: three entries select position 2,
        // none selects 0.
        textAdapter.setSelectedPosition(Math.max(texts.size() - 1, 0));
        filterGrid.setAdapter(filterAdapter);
        textGrid.setAdapter(textAdapter);
        // A grid shows only with more than one entry; a list holding just the "no overlay" entry
        // offers no choice.
        filterGrid.setVisibility(filters.size() > 1 ? View.VISIBLE : View.GONE);
        textGrid.setVisibility(texts.size() > 1 ? View.VISIBLE : View.GONE);

        // Each listener drives its own overlay view, and composeImage later reads exactly these
        // two views.
        filterGrid.setOnItemClickListener(new OverlayClickListener(filterAdapter, filterOverlay));
        textGrid.setOnItemClickListener(new OverlayClickListener(textAdapter, textOverlay));
        done.setOnClickListener(new DoneClickListener());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns no data, so the caller gets no file name.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public Page getPage() {
        // Page looked up by the key "page_event_feed" for the presenter.
        return CommonUtils.getEventPage("page_event_feed");
    }

    @Override
    public void applyColorScheme(final String colorScheme) {
        // A null scheme leaves the header colour from the layout.
        if (colorScheme == null) {
            return;
        }
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                header.setBackgroundColor(CommonUtils.parseColor(colorScheme));
            }
        });
    }

    /**
     * Draws the picture and the shown overlays, stretched over the picture, into one bitmap.
     */
    private Bitmap composeImage() {
        // Drawing needs a mutable bitmap; the copy also leaves picture untouched, so a second Done
        // starts from the plain picture again.
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Every overlay is stretched to the full picture size, whatever its own aspect ratio.
        Rect bounds = new Rect(0, 0, result.getWidth(), result.getHeight());
        // Bitmap filtering smooths the overlays when they are scaled to the picture.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The filter is drawn first and the text second, so the text ends up on top.
        drawOverlay(canvas, filterOverlay, bounds, paint);
        drawOverlay(canvas, textOverlay, bounds, paint);
        return result;
    }

    private void drawOverlay(Canvas canvas, ImageView overlay, Rect bounds, Paint paint) {
        // A GONE view means "no overlay" was chosen last, so it is left out.
        if (overlay.getVisibility() != View.VISIBLE) {
            return;
        }
        Drawable drawable = overlay.getDrawable();
        // Only a BitmapDrawable with a bitmap is drawn; any other drawable, or none yet, is
        // skipped, so an overlay still loading is not in the result.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            canvas.drawBitmap(((BitmapDrawable) drawable).getBitmap(), null, bounds, paint);
        }
    }

    /**
     * Shows the chosen overlay over the picture; the entry without url removes it.
     */
    private class OverlayClickListener implements AdapterView.OnItemClickListener {
        private EventPostFilterAdapter adapter;
        private ImageView overlay;

        OverlayClickListener(EventPostFilterAdapter adapter, ImageView overlay) {
            this.adapter = adapter;
            this.overlay = overlay;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selected position is stored and the grid redrawn so its highlight moves to the
            // tapped entry.
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
            Filter filter = (Filter) adapter.getItem(position);
            if (filter.getUrl() == null) {
                // The drawable is cleared as well as hidden.
                overlay.setImageDrawable(null);
                overlay.setVisibility(View.GONE);
            } else {
                overlay.setVisibility(View.VISIBLE);
                // Picasso loads asynchronously; until it finishes the view has no loaded bitmap
                // for composeImage.
                Picasso.with(EventPostFilterActivity.this).load(filter.getUrl()).into(overlay);
            }
        }
    }

    private class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reached before the decode has finished, after it failed, or without a picture Uri.
            if (picture == null) {
                Toast.makeText(EventPostFilterActivity.this, R.string.please_try_again, Toast.LENGTH_SHORT).show();
                return;
            }
            FileOutputStream outputStream = null;
            try {
                // MODE_PRIVATE replaces the file from any earlier run.
                outputStream = openFileOutput(RESULT_FILE_NAME, MODE_PRIVATE);
                // JPEG at quality 90; the boolean result of compress is not checked.
                composeImage().compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                Intent data = new Intent();
                // Only the file name is returned, not a path, because the reader opens it with
                // openFileInput.
                data.putExtra(RESULT_IMAGE, RESULT_FILE_NAME);
                setResult(RESULT_OK, data);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(EventPostFilterActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            } finally {
                // The stream is closed on both success and failure; finish() does not end this
                // method, so this block still runs.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
