package com.selnovo.activities.events;

import android.os.Bundle;

import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.fragments.events.induction.EventInductionDetailFragment;

/**
 * Hosts one induction section. The launching extras "Module Name", "Section Name" and "URL" are
 * handed to EventInductionDetailFragment as its arguments; "Section Title" becomes the title.
 */
public class EventInductionDetailActivity extends AppBaseActivity {

    private static final String MODULE_NAME = "Module Name";
    private static final String SECTION_NAME = "Section Name";
    private static final String SECTION_TITLE = "Section Title";
    private static final String URL = "URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_induction_detail);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        String sectionTitle = extras.getString(SECTION_TITLE);
        if (sectionTitle != null) {
            setTitle(sectionTitle);
        }

        // On a re-creation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString(MODULE_NAME, extras.getString(MODULE_NAME));
            args.putString(SECTION_NAME, extras.getString(SECTION_NAME));
            args.putString(URL, extras.getString(URL));
            EventInductionDetailFragment fragment = new EventInductionDetailFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }
}
