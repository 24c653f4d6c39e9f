/*
 * Lists event attendees in an expandable list for one AttendeesType and page, and acts as the view
 * for an AttendeesPresenter. The presenter is built in onCreateView from the arguments. It is
 * asked for data on each onResume and released on each onPause. Results come back through
 * updateData and updateUsers, which post to the UI thread and pass them to EventAttendeesAdapter.
 * Search queries and colour changes are also pushed in from outside, and tapping an attendee opens
 * that attendee's profile screen.
 */
package com.selnovo.fragments.events.attendees;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.selnovo.R;
import com.selnovo.activities.events.EventAttendeeProfileActivity;
import com.selnovo.adapters.EventAttendeesAdapter;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.User;
import com.selnovo.presenters.impl.AttendeesPresenter;
import com.selnovo.presenters.interfaces.IAttendeesPresenter;
import com.selnovo.threading.UIThread;
import com.selnovo.views.IAttendeesFragmentView;

import java.util.List;
import java.util.Map;

public class AttendeesFragment extends Fragment implements IAttendeesFragmentView {
    private ExpandableListView listView;
    private EventAttendeesAdapter adapter;
    private IAttendeesPresenter presenter;
    private Page page;
    private AttendeesType attendeesType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads from the arguments rather than the fields set by newInstance, because the
        // arguments are kept when the framework recreates the fragment with its empty constructor.
        page = (Page) getArguments().getSerializable("page");
        attendeesType = (AttendeesType) getArguments().getSerializable("attendeesType");
        // The presenter is created here, so it exists before onResume asks it for data.
        presenter = new AttendeesPresenter(attendeesType, this);
        return inflater.inflate(R.layout.attendees_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initListeners creates and attaches the adapter, and init attaches the click listener.
        // Both need the list found by initViews first.
        initViews(view);
        initListeners();
        init();
    }

    private void initViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.list_view);
    }

    private void initListeners() {
        adapter = new EventAttendeesAdapter(getActivity());
        // Takes the starting colour from the presenter; applyColorScheme can replace it later.
        adapter.setColorScheme(presenter.getColorScheme());
        listView.setAdapter(adapter);
    }

    private void init() {
        listView.setOnChildClickListener(new AttendeeItemClickListener());
    }

    /**
     * type and page are set as fields and put in the arguments, which onCreateView reads back.
     */
    public static AttendeesFragment newInstance(AttendeesType type, Page page) {
        AttendeesFragment instance = new AttendeesFragment();
        instance.attendeesType = type;
        instance.page = page;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        args.putSerializable("attendeesType", type);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for data on every resume, so the list is reloaded each time the fragment returns.
        presenter.getData();
    }

    @Override
    public void onPause() {
        // Releases the presenter on every pause; the next onResume asks it for data again.
        presenter.release();
        super.onPause();
    }

    @Override
    public void updateData(final Map<String, List<Attendee>> attendees) {
        // Skips updates when the map is null or the fragment is detached. Otherwise the adapter is
        // changed only inside the posted runnable.
        if (attendees != null && getActivity() != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateData(attendees);
                }
            });

        }
    }

    @Override
    public void updateUsers(final Map<String, User> users) {
        if (users != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateUsers(users);
                }
            });
        }
    }

    @Override
    public Page getPage() {
        return page;
    }

    @Override
    public void searchData(String query) {
        // Null queries are dropped; other queries go to the presenter.
        if (query != null) {
            presenter.searchData(query);
        }
    }

    @Override
    public void applyColorScheme(final String colorScheme) {
        if (colorScheme != null && adapter != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    adapter.setColorScheme(colorScheme);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void showProgressDialog() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable because the fragment may detach between posting and
                // running.
                if (getActivity() != null && isAdded()) {
                    HCDialogsHelper.showProgressDialog(getActivity(),
                            getString(R.string.loading_content));
                }
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        // Waits 500 ms, then dismisses the dialog only if the fragment is still added at that
        // moment.
        UIThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    HCDialogsHelper.dismissProgressDialog();
                }
            }
        }, 500);
    }

    /**
     * Chosen by newInstance, carried in the arguments, and given to the presenter.
     */
    public static enum AttendeesType {
        ALL,
        OWN
    }

    private class AttendeeItemClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // A null child returns false, so the click is left to the list's default handling.
            Attendee attendee = (Attendee) adapter.getChild(groupPosition, childPosition);

            boolean result = false;
            if (attendee != null) {
                Intent intent = EventAttendeeProfileActivity.getIntent(
                        getActivity(),
                        attendee.getUserId()
                );

                startActivity(intent);
                result = true;

            }
            return result;
        }


    }
}
