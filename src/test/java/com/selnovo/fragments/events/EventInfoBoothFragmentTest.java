/*
 * Checks the info-booth page end to end. Three booths are written under the event's data: two on
 * the page that is opened and one on another page, and the list must show only the two. Tapping
 * the booth titled Wi-Fi starts the details activity, which is built from the captured intent.
 * That activity must show the booth's title and its HTML description as plain text. Clicking the
 * link span in that description must then start a view intent for the link's address.
 */
package com.selnovo.fragments.events;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventInfoDetailsActivity;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.models.db.InfoBooth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.selnovo.fragments.events.Exhibitor.ExhibitorFragmentTest.E;
import static com.selnovo.AppRig.map;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventInfoBoothFragmentTest {

    @Test
    public void listsThePageBoothsAndOpensDetailsAndLinks() throws Exception {
        AppRig.setUp();
        // The third booth has a different page_id, so the wait below for a count of two confirms
        // the list filters by page. The null completion listener means the write is not awaited
        // here.
        FirebaseDatabase.getInstance().getReference().child(E).updateChildren(map(
                "infobooths/ib_wifi", map("page_id", "p_info", "title", "Wi-Fi", "order", 1, "description",
                        "<p>Network Summit. See the <a href=\"https://summit.example/faq\">FAQ</a>.</p>"),
                "infobooths/ib_lost", map("page_id", "p_info", "title", "Lost property", "order", 2),
                "infobooths/ib_other", map("page_id", "p_other", "title", "Elsewhere", "order", 3)), null);
        EventMainActivity main = AppRig.openEventPage("alex.morgan@example.com", "summit2030", "Info");

        final ListView list = main.findViewById(R.id.list_view);
        AppRig.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The order of the two rows is not assumed. The Wi-Fi row's index, 0 or 1, is found first,
        // and 1 - wifi gives the other row, which must be the lost-property booth.
        int wifi = "Wi-Fi".equals(((InfoBooth) list.getAdapter().getItem(0)).getTitle()) ? 0 : 1;
        assertEquals("Lost property", ((InfoBooth) list.getAdapter().getItem(1 - wifi)).getTitle());
        // The Wi-Fi index is passed as both the position and the id. getNextStartedActivity then
        // returns the intent this click started.
        list.performItemClick(list.getChildAt(wifi), wifi, wifi);
        Intent open = shadowOf(main).getNextStartedActivity();
        EventInfoDetailsActivity details = Robolectric.buildActivity(EventInfoDetailsActivity.class, open)
                .setup().get();

        final TextView title = details.findViewById(R.id.title);
        AppRig.waitFor(() -> "Wi-Fi".contentEquals(title.getText()));
        TextView description = details.findViewById(R.id.description);
        // The text is trimmed because rendering the paragraph markup can leave line breaks around
        // the visible words.
        assertEquals("Network Summit. See the FAQ.", description.getText().toString().trim());

        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        // The first clickable span is the description's anchor. Its click must start ACTION_VIEW
        // with the anchor's href as the intent data.
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://summit.example/faq", web.getAction() + " " + web.getDataString());
    }
}
