package com.selnovo.activities.events;

import android.Manifest;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.viewers.PDFViewerActivity;
import com.selnovo.qrscanner.QRCaptureActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import example.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventExhibitorProfileActivityTest {
    private static final byte[] PDF = "%PDF-1.4\n% Acme brochure\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
    private DatabaseReference event;
    private EventExhibitorProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        ApiServer server = AppRig.setUp();
        event = FirebaseDatabase.getInstance().getReference().child("apps/X97KD1NJGR/public/events_data/summit2030");
        event.child("pages/p_exhibitors").setValue(map("page_meta", "page_exhibitors", "title", "Exhibitors",
                "page_order", 6, "visible", true));
        event.child("exhibitors/ex_acme").setValue(map("title", "Acme Robotics", "page_id", "p_exhibitors",
                "stand_number", "A1", "email_address", "hello@acme.example", "mobile_number", "+44 20 7946 0000",
                "website_address", "https://acme.example"));
        event.child("documents/doc_brochure").setValue(map("name", "Acme brochure", "mime_type", "application/pdf",
                "file_url", server.addFile("acme-brochure.pdf", PDF), "size", 2048, "exhibitor_id", "ex_acme"));
        event.child("documents/doc_other").setValue(map("name", "Other leaflet", "mime_type", "application/pdf",
                "file_url", server.addFile("other.pdf", PDF), "size", 1024, "exhibitor_id", "ex_other"));
        EventMainActivity main = AppRig.openEventPage("alex.morgan@example.com", "summit2030", "Exhibitors");
        final ListView list = main.findViewById(R.id.list_view);
        AppRig.waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        profile = Robolectric.buildActivity(EventExhibitorProfileActivity.class, open).setup().get();
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private Object read(String path) throws Exception {
        final Object[] value = new Object[2];
        event.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppRig.waitFor(() -> value[1]);
        return value[0];
    }

    @Test
    public void showsStandContactsAndOpensItsDocument() throws Exception {
        final TextView stand = profile.findViewById(R.id.standnumber);
        AppRig.waitFor(() -> stand.getText().length() > 0);
        assertEquals(profile.getString(R.string.stand) + " A1", stand.getText().toString());
        assertEquals("hello@acme.example", ((TextView) profile.findViewById(R.id.email)).getText().toString());
        assertEquals("https://acme.example", ((TextView) profile.findViewById(R.id.web)).getText().toString());

        profile.findViewById(R.id.phone_box).performClick();
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+44 20 7946 0000", dial.getData().getSchemeSpecificPart());

        final LinearLayout docs = profile.findViewById(R.id.docs_items);
        AppRig.waitFor(() -> docs.getChildCount() > 0);
        assertEquals(1, docs.getChildCount());
        assertEquals("Acme brochure", ((TextView) docs.getChildAt(0).findViewById(R.id.file_name)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        docs.getChildAt(0).performClick();
        Intent viewer = AppRig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
        File cached = new File(viewer.getStringExtra(PDFViewerActivity.URL));
        assertTrue(cached.exists());
        assertEquals(new String(PDF, StandardCharsets.US_ASCII), new String(Files.readAllBytes(cached.toPath()),
                StandardCharsets.US_ASCII));
    }

    @Test
    public void scanFromTheProfileAddsItToMine() throws Exception {
        profile.findViewById(R.id.fab_scan).performClick();
        QRCaptureActivityTest.scan(profile, "{\"exhibitor_id\":\"ex_acme\"}");
        assertEquals(true, read("exhibitor_scanned/user_alex/ex_acme"));
        AppRig.waitFor(() -> profile.getString(R.string.sponsor_exhibitor_scanned_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));
    }
}
