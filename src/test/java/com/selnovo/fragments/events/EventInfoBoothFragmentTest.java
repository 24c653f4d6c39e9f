package com.selnovo.fragments.events;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventInfoDetailsActivity;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.viewers.PDFViewerActivity;
import com.selnovo.models.db.InfoBooth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import example.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventInfoBoothFragmentTest {

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static ClickableSpan link(TextView text, String label) {
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(label)) {
                return span;
            }
        }
        throw new AssertionError("no link " + label);
    }

    @Test
    public void listsThePageBoothsAndOpensDetailsAndLinks() throws Exception {
        ApiServer server = AppRig.setUp();
        String plan = server.addFile("floor-plan.pdf", "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        DatabaseReference event = FirebaseDatabase.getInstance().getReference()
                .child("apps/X97KD1NJGR/public/events_data/summit2030");
        event.child("pages/p_info").setValue(map("page_meta", "page_infobooth", "title", "Info",
                "page_order", 6, "visible", true));
        event.child("infobooths/ib_wifi").setValue(map("page_id", "p_info", "title", "Wi-Fi", "order", 1,
                "description", "<p>Network Summit. See the <a href=\"" + plan + "\">floor plan</a> or the "
                        + "<a href=\"https://summit.example/faq\">FAQ</a>.</p>"));
        event.child("infobooths/ib_lost").setValue(map("page_id", "p_info", "title", "Lost property", "order", 2));
        event.child("infobooths/ib_elsewhere").setValue(map("page_id", "p_other", "title", "Elsewhere", "order", 3));
        EventMainActivity main = AppRig.openEventPage("alex.morgan@example.com", "summit2030", "Info");

        final ListView list = main.findViewById(R.id.list_view);
        AppRig.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        int wifi = "Wi-Fi".equals(((InfoBooth) list.getAdapter().getItem(0)).getTitle()) ? 0 : 1;
        assertEquals("Lost property", ((InfoBooth) list.getAdapter().getItem(1 - wifi)).getTitle());
        list.performItemClick(list.getChildAt(wifi), wifi, wifi);
        Intent open = shadowOf(main).getNextStartedActivity();
        EventInfoDetailsActivity details = Robolectric.buildActivity(EventInfoDetailsActivity.class, open)
                .setup().get();

        final TextView title = details.findViewById(R.id.title);
        AppRig.waitFor(() -> "Wi-Fi".contentEquals(title.getText()));
        TextView description = details.findViewById(R.id.description);
        assertEquals("Network Summit. See the floor plan or the FAQ.", description.getText().toString().trim());

        link(description, "FAQ").onClick(description);
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://summit.example/faq", web.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        link(description, "floor plan").onClick(description);
        Intent viewer = AppRig.waitFor(() -> shadowOf(details).getNextStartedActivity());
        assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
    }
}
