/*
 * Exercises the full-image, PDF and video viewer activities with local files and checks what each
 * one shows. Pictures and PDFs are written into the app's cache directory first, then each viewer
 * is built from its own getIntent factory. The PDF test installs ShadowPdfProcessor in place of
 * the platform processor; it counts pages by scanning the file's bytes, reports one fixed page
 * size and draws nothing. The video test checks the path handed to the VideoView and the URL
 * loaded into the WebView.
 */
package com.selnovo.activities.viewers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.selnovo.AppRig;
import com.selnovo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
    }

    @Test
    public void theImageViewerShowsALocalPicture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 6x4 bitmap compressed to JPEG at quality 90 gives a real, decodable image file.
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        final FullImageViewerActivity activity = Robolectric.buildActivity(FullImageViewerActivity.class,
                FullImageViewerActivity.getIntent(RuntimeEnvironment.getApplication(), picture.getPath(), true))
                .setup().get();
        AppRig.waitFor(() -> ((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
    }

    /** The phone's PDF engine (native pdfium, which Robolectric does not run): pages of the file, no drawing. */
    @Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
    public static class ShadowPdfProcessor {
        /**
         * Set by create and returned by getNumPages; it starts at zero for each shadow instance.
         */
        private int pages;

        @Implementation
        protected void create(ParcelFileDescriptor input, @ClassName("android.graphics.pdf.LoadParams") Object params)
                throws IOException {
            // Reads the open file through its descriptor under /proc/self/fd; ISO_8859_1 maps each
            // byte to one char, so binary content can be searched as text without decoding errors.
            String text = new String(Files.readAllBytes(new File("/proc/self/fd/" + input.getFd()).toPath()),
                    StandardCharsets.ISO_8859_1);
            // Matches "/Type /Page" with optional whitespace; \b rejects "/Pages", since "s" is a
            // word character, so a tree with one /Pages node and two /Page objects counts 2.
            Matcher page = Pattern.compile("/Type\\s*/Page\\b").matcher(text);
            while (page.find()) {
                pages++;
            }
        }

        @Implementation
        protected int getNumPages() {
            return pages;
        }

        @Implementation
        protected int getPageWidth(int index) {
            return 200; // the MediaBox of the test file
        }

        @Implementation
        protected int getPageHeight(int index) {
            // With the fixed width, every page reports 200 by 100 whatever its index.
            return 100;
        }

        /**
         * Nothing is drawn, so page bitmaps stay blank; the test only checks their size.
         */
        @Implementation
        protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform,
                                  @ClassName("android.graphics.pdf.RenderParams") Object params, boolean forms) {
        }

        /**
         * No-op: there is no native page to keep.
         */
        @Implementation
        protected void retainPage(int index) {
        }

        /**
         * No-op: there is no native page to free.
         */
        @Implementation
        protected void releasePage(int index) {
        }

        /**
         * No-op: there is no native document to close.
         */
        @Implementation
        protected void ensurePdfDestroyed() {
        }
    }

    @Test
    @Config(shadows = ShadowPdfProcessor.class)
    public void thePdfViewerListsThePagesOfTheDocument() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "guide.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // PDF bytes shared from DataManagerTest; the test expects two page objects in them.
            out.write(com.selnovo.managers.file.DataManagerTest.PDF);
        }
        final PDFViewerActivity activity = Robolectric.buildActivity(PDFViewerActivity.class,
                PDFViewerActivity.getIntent(RuntimeEnvironment.getApplication(), pdf.getPath())).setup().get();
        // The title shows the file's name.
        assertEquals("guide.pdf", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Polls until the list has an adapter, returning null until then, so the page count is
        // read only after the pages are set.
        ListView pages = AppRig.waitFor(() -> {
            ListView list = activity.findViewById(R.id.list_view);
            return list.getAdapter() != null ? list : null;
        });
        assertEquals(2, pages.getAdapter().getCount());
        // Item 1 is the second page's bitmap, sized from getPageWidth: 200.
        assertEquals(200, ((Bitmap) pages.getAdapter().getItem(1)).getWidth());
    }

    @Test
    public void theVideoViewersPlayADocumentFileAndAVimeoVideo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewerActivity.class);
        // With FromDoc set, the url extra is handed to the VideoView as a file path.
        intent.putExtra("url", "/data/hc_files/hc_file_talk.mp4");
        intent.putExtra("FromDoc", true);
        VideoViewerActivity video = Robolectric.buildActivity(VideoViewerActivity.class, intent).setup().get();
        assertEquals("/data/hc_files/hc_file_talk.mp4",
                shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoPath());

        // The viewer is given a video id and a title; the title shows as text and the id goes into
        // the player URL.
        FullVideoViewerActivity vimeo = Robolectric.buildActivity(FullVideoViewerActivity.class,
                FullVideoViewerActivity.getIntent(RuntimeEnvironment.getApplication(), "76979871", "Keynote recording"))
                .setup().get();
        assertEquals("Keynote recording", ((TextView) vimeo.findViewById(R.id.title)).getText().toString());
        // The id is placed in the player URL with autoplay=1.
        assertEquals("https://player.vimeo.com/video/76979871?autoplay=1",
                shadowOf((WebView) vimeo.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
