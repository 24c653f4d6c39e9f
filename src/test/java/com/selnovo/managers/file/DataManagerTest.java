/*
 * Tests how DataManager fetches session documents. A local HTTP server serves a small PDF under
 * /docs/ and counts requests. An agenda session is given a document that points at it, and each
 * click on the document row must open PDFViewerActivity with a local file path. The first click
 * downloads the file, and the second must reuse the cached copy without a new request. A second
 * test checks that a failed download gives null.
 */
package com.selnovo.managers.file;

import android.Manifest;
import android.content.Intent;
import android.widget.LinearLayout;

import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventAgendaSessionActivity;
import com.selnovo.activities.viewers.PDFViewerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.put;
import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    /**
     * A minimal PDF in plain text with two pages of 200 by 100. It is the body of every download
     * and is compared byte for byte with the cached file.
     */
    public static final byte[] PDF = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >> endobj\n%%EOF\n")
            .getBytes(StandardCharsets.US_ASCII);
    private HttpServer files;
    /**
     * Counts the requests that reach the /docs/ handler, across both clicks of a test.
     */
    private final AtomicInteger downloads = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
        // Port 0 lets the system pick a free port, which is read back from getAddress when URLs
        // are built.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/docs/", exchange -> {
            downloads.incrementAndGet();
            // The exact body length is sent, so the response is not chunked.
            exchange.sendResponseHeaders(200, PDF.length);
            exchange.getResponseBody().write(PDF);
            exchange.close();
        });
        files.start();
    }

    @After
    public void tearDown() {
        // Stopped with no delay, so the port is released before the next test.
        files.stop(0);
    }

    @Test
    public void aSessionDocumentIsDownloadedOnceAndOpenedFromTheCacheAfterwards() throws Exception {
        // System.nanoTime makes the file name new on each run, so a copy cached by an earlier run
        // cannot answer the first click.
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/docs/agenda-" + System.nanoTime() + ".pdf";
        put("documents/doc_handout", "name", "Agenda handout", "file_url", url, "session_id", "session_keynote");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRig.openEvent("summit2030");
        final EventAgendaSessionActivity activity = Robolectric.buildActivity(EventAgendaSessionActivity.class,
                EventAgendaSessionActivity.getIntent(RuntimeEnvironment.getApplication(), "session_keynote")).setup().get();
        // The documents row fills in after the session's data loads, so the layout is polled until
        // it shows the handout's name.
        final LinearLayout docs = AppRig.waitFor(() -> {
            LinearLayout list = activity.findViewById(R.id.docs_items);
            return list != null && texts(list).contains("Agenda handout") ? list : null;
        });

        docs.getChildAt(0).performClick();
        // The viewer is started through the application context, so the application's shadow is
        // polled.
        Intent first = AppRig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(PDFViewerActivity.class.getName(), first.getComponent().getClassName());
        String path = first.getStringExtra(PDFViewerActivity.URL);
        // The cached file is named hc_file_ plus the URL's last segment, so
        // ".../docs/agenda-123.pdf" ends in "hc_file_agenda-123.pdf".
        assertTrue(path, path.endsWith("hc_file_" + url.substring(url.lastIndexOf('/') + 1)));
        assertTrue(java.util.Arrays.equals(PDF, Files.readAllBytes(new File(path).toPath())));
        assertEquals(1, downloads.get());

        docs.getChildAt(0).performClick();
        Intent second = AppRig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(path, second.getStringExtra(PDFViewerActivity.URL));
        // The count is still one, so the second click must find the cached file and make no
        // request.
        assertEquals(1, downloads.get());
    }

    @Test
    public void aDownloadThatFailsGivesNoFile() {
        // No context is registered for /missing/, so the server answers 404 and getHCFile must
        // return null.
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/missing/agenda.pdf";
        assertNull(new DataManager(RuntimeEnvironment.getApplication()).getHCFile(url));
    }
}
