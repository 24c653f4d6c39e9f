package com.selnovo.activities.viewers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.adapters.PdfViewerAdapter;
import com.selnovo.managers.file.DataManager;
import com.selnovo.models.HCFile;
import com.selnovo.singletons.DataSingleton;
import com.selnovo.threading.UIThread;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * Shows a PDF as a scrolling list of page images. The extra "url" is the path of a downloaded file,
 * or a web address, which is first fetched into the document cache through DataManager. Pages are
 * rendered with PdfRenderer into DataSingleton under "<file base name>_page_<n>.png", where
 * PdfViewerAdapter reads them; pages already rendered for the same file are reused.
 */
public class PDFViewerActivity extends AppBaseActivity {

    public static final String URL = "url";

    private ListView listView;
    private ProgressBar progressBar;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        listView = (ListView) findViewById(R.id.list_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        title = (TextView) findViewById(R.id.title);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String path = getIntent().getStringExtra(URL);
        if (path == null || path.isEmpty()) {
            showError();
            return;
        }
        title.setText(FilenameUtils.getName(path));
        progressBar.setVisibility(View.VISIBLE);
        HCApplication.addTaskToExecutor(new OpenPdfRunnable(path, getApplicationContext()));
    }

    private void showPages(final String filePath, final int pageCount) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                listView.setAdapter(new PdfViewerAdapter(PDFViewerActivity.this, pageCount, filePath));
            }
        });
    }

    private void showError() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(PDFViewerActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Callers pass a local path or a web address; some pass the application context, so the intent
     * starts a new task when needed.
     */
    public static Intent getIntent(Context context, String path) {
        Intent intent = new Intent(context, PDFViewerActivity.class);
        intent.putExtra(URL, path);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Zero-based page name, as PdfViewerAdapter builds it: "/docs/guide.pdf" page 0 gives
     * "guide_page_0.png".
     */
    private static String getFileNameOfPage(String filePath, int page) {
        return FilenameUtils.getBaseName(filePath) + "_page_" + Integer.toString(page) + ".png";
    }

    private class OpenPdfRunnable implements Runnable {
        private String path;
        private Context context;

        OpenPdfRunnable(String path, Context context) {
            this.path = path;
            this.context = context;
        }

        @Override
        public void run() {
            String filePath = path;
            if (path.startsWith("http://") || path.startsWith("https://")) {
                HCFile hcFile = new DataManager(context).getHCFile(path);
                filePath = hcFile != null ? hcFile.getUri() : null;
            } else if (path.startsWith("file://")) {
                filePath = path.substring("file://".length());
            }
            if (filePath == null || !new File(filePath).exists()) {
                showError();
                return;
            }
            int pageCount = renderPages(filePath);
            if (pageCount > 0) {
                showPages(filePath, pageCount);
            } else {
                showError();
            }
        }

        /**
         * Renders the pages that are not cached yet; returns the page count, or 0 on failure.
         */
        private int renderPages(String filePath) {
            ParcelFileDescriptor descriptor = null;
            PdfRenderer renderer = null;
            Map<String, Bitmap> bitmaps = new HashMap<>();
            int pageCount = 0;
            try {
                descriptor = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(descriptor);
                pageCount = renderer.getPageCount();
                for (int i = 0; i < pageCount; i++) {
                    String name = getFileNameOfPage(filePath, i);
                    if (DataSingleton.getInstance().getPdfBitmaps(name) != null) {
                        continue;
                    }
                    // Only one page may be open at a time, so each is closed before the next.
                    PdfRenderer.Page page = renderer.openPage(i);
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    // Pages are transparent where nothing is drawn, so the bitmap starts white.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, new Rect(0, 0, page.getWidth(), page.getHeight()), new Matrix(),
                            PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    page.close();
                    bitmaps.put(name, bitmap);
                }
                DataSingleton.getInstance().setPdfBitmaps(bitmaps);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                pageCount = 0;
            } finally {
                if (renderer != null) {
                    renderer.close();
                }
                if (descriptor != null) {
                    try {
                        descriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return pageCount;
        }
    }
}
