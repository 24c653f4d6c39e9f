/*
 * Shows the current event's title, time, venue, attendee count and HTML description, and offers
 * calendar, directions and map actions. An EventAboutPresenter, created with the fragment, is
 * asked for data on every onResume. It answers through updateData, applyColorScheme and the
 * progress dialog methods, which post their work to the UI thread and skip it once the fragment is
 * detached. Views are bound in onViewCreated before listeners and styling are set up. The button
 * actions read the app-wide current event, while the page comes from the arguments bundle.
 */
package com.selnovo.fragments.events;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.dialogs.BottomPopupDialog;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.managers.HCLocationManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Page;
import com.selnovo.presenters.impl.EventAboutPresenter;
import com.selnovo.presenters.interfaces.IEventAboutPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventAboutView;
import com.selnovo.views.IEventFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fragment for event about data
 */
public class EventAboutFragment extends Fragment implements IEventAboutView, IEventFragment {

    private TextView title;
    private TextView venue;
    private TextView timeTxt, dateTxt;
    private Button addToCalendar;
    private Button direction;
    private WebView eventDescription;
    private IEventAboutPresenter presenter;
    /**
     * Parses the event's start and end strings, which must be in year-month-day hour:minute:second
     * form; any other form makes setTime stop with a ParseException.
     */
    private SimpleDateFormat originFormat;
    private View headerView;
    private SimpleDateFormat dateFormat;
    private View locationEventBtn;
    private TextView attendeesCount;
    /**
     * Set only by newInstance and not stored in the arguments, so it is null in an instance the
     * system recreates.
     */
    private IEventMainControllerListener listener;
    private Page parentPage;

    public EventAboutFragment() {
        originFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        presenter = new EventAboutPresenter(this);
    }

    /**
     * Method for creating the view of current fragment
     *
     * @return inflated view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reading the page back from the arguments restores it after the system recreates the
        // fragment through the empty constructor, which loses the field set in newInstance.
        parentPage = (Page) getArguments().getSerializable("page");
        return inflater.inflate(R.layout.event_about_fragment, null);
    }

    /**
     * Method for receiving created view from current fragment
     *
     * @param view               previously created fragment
     * @param savedInstanceState previous instance saved
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews must run first, because the listeners and the styling both use the fields it
        // fills.
        initViews(view);
        initListeners();
        init();
    }

    /**
     * Method for initialize components
     *
     * @param mView main view of fragment
     */
    private void initViews(View mView) {
        locationEventBtn = mView.findViewById(R.id.location_event_btn);
        venue = (TextView) mView.findViewById(R.id.location_event);
        headerView = mView.findViewById(R.id.top);
        addToCalendar = (Button) mView.findViewById(R.id.add_to_calendar);
        direction = (Button) mView.findViewById(R.id.direction);
        title = (TextView) mView.findViewById(R.id.about_toolbar_title);
        attendeesCount = (TextView) mView.findViewById(R.id.session_attendees_txt);
        timeTxt = (TextView) mView.findViewById(R.id.session_time_txt);
        dateTxt = (TextView) mView.findViewById(R.id.session_date_txt);
        eventDescription = (WebView) mView.findViewById(R.id.event_description);
    }

    /**
     * Method for initialize buttons actions
     */
    private void initListeners() {
        addToCalendar.setOnClickListener(new AddToCalendarClickListener());
        direction.setOnClickListener(new DirectionClickListener());
        locationEventBtn.setOnClickListener(new LocationEventClickListener());
    }

    /**
     * On M and above without the permission this only requests it; the location manager then
     * starts from onRequestPermissionsResult.
     */
    private void checkPermission() {
        // Runtime permission checks exist only from M onward; on earlier versions the permission
        // is granted at install, so the manager starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            } else {
                HCLocationManager.getInstance(getActivity()).start();
            }
        } else {
            HCLocationManager.getInstance(getActivity()).start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 0 matches the one sent in checkPermission, and only one permission is asked
        // for, so the first result decides; a denial means the location manager is not started
        // here.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            HCLocationManager.getInstance(getActivity()).start();
        }
    }

    /**
     * Method for initialize components
     */
    private void init() {
        // The typeface path comes from a string resource, so both buttons share the font named
        // there.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.roboto_medium));
        addToCalendar.setTypeface(typeface);
        direction.setTypeface(typeface);

        // JavaScript is enabled so scripts in the description HTML run.
        eventDescription.getSettings().setJavaScriptEnabled(true);
        eventDescription.setWebViewClient(new CustomWebClient());
        /*Remove unnecessary button for past events*/
        Event event = AppSingleton.getInstance().getCurrentEvent();
        if (event != null && isPastEvent(event)) {
            addToCalendar.setVisibility(View.GONE);
            // The cast requires the button's parent to be a LinearLayout; zeroing its margins lets
            // it take the place of the hidden calendar button.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)direction.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            direction.setLayoutParams(params);
        } else {
            addToCalendar.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPastEvent(Event currentEvent) {
        // The comparison is strict, so an event whose end time equals the current millisecond
        // still counts as upcoming.
        return currentEvent.getEndTimeInMilliseconds() < System.currentTimeMillis();
    }

    /**
     * Method for getting instance of current fragment.
     *
     * @param listener contains reference to a controller
     * @return instance of current fragment
     */
    public static EventAboutFragment newInstance(IEventMainControllerListener listener, Page page) {
        EventAboutFragment fragment = new EventAboutFragment();
        fragment.listener = listener;
        fragment.parentPage = page;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Method for describing behavior after fragment resume
     */
    @Override
    public void onResume() {
        super.onResume();
        // Data is requested on each resume, so returning to the fragment refreshes the shown
        // event.
        presenter.getData();
    }

    /**
     * Method for taking title of current fragment
     *
     * @param context
     * @return title of current fragment
     */
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.about_event);
    }

    /**
     * Method for filling fields with relevant information
     *
     * @param event selected induvidually
     */
    @Override
    //Update Event Data
    public void updateData(final Event event) {
        // Posted because the presenter may call from another thread; the check inside covers a
        // fragment that has been detached by the time the runnable runs.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && isAdded()) {
                    title.setText(event.getTitle());
                    setTime(event);
                    venue.setText(event.getVenue());
                    setAttendeesCount(event.getTotalAttendees());
                    loadDataToWebView(event.getDescription());
                }
            }
        });
    }

    //Display the attendees count
    private void setAttendeesCount(long totalAttendees) {
        String count = Long.toString(totalAttendees);
        // Only exactly one takes the singular word, so 0 uses the plural. The word is appended
        // with no separator, so 5 becomes "5" followed directly by the attendees string.
        if (totalAttendees == 1) {
            count += HCApplication.mApplicationContext.getString(R.string.attendee);
        } else {
            count += HCApplication.mApplicationContext.getString(R.string.attendees);
        }
        attendeesCount.setText(count);
    }

    private void setTime(Event event) {
        try {
            // A missing start or end string returns early and leaves the previous time and date
            // text on screen.
            if (event == null || event.getStartDateTimeUnix() == null || event.getEndDateTimeUnix() == null) {
                return;
            }

            // "dd MMM" is the default for unknown formats; m/d/Y and Y/m/d both show the month
            // first, and d/m/Y shows the day first.
            dateFormat = new SimpleDateFormat("dd MMM");
            if (event.getDateFormat().equalsIgnoreCase("m/d/Y")) {
                dateFormat = new SimpleDateFormat("MMM dd");
            } else if (event.getDateFormat().equalsIgnoreCase("d/m/Y")) {
                dateFormat = new SimpleDateFormat("dd MMM");
            } else if (event.getDateFormat().equalsIgnoreCase("Y/m/d")) {
                dateFormat = new SimpleDateFormat("MMM dd");
            }

            // The clock times come from the parsed strings, while the date range comes from the
            // millisecond getters, so both must describe the same moments. If either parse fails,
            // neither text view is updated.
            Date startDate = originFormat.parse(event.getStartDateTimeUnix());
            String startTime = CommonUtils.getRegionalTime(event.getTimeFormat(), startDate.getTime());
            String eventPeriod = CommonUtils.getEventPeriod(dateFormat, event.getStartTimeInMilliseconds(), event.getEndTimeInMilliseconds(), true);

            Date endDate = originFormat.parse(event.getEndDateTimeUnix());
            String endTime = CommonUtils.getRegionalTime(event.getTimeFormat(), endDate.getTime());
            timeTxt.setText(startTime + " - " + endTime);
            dateTxt.setText(eventPeriod);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method for data transfer to webView
     *
     * @param decs HTML data
     */
    private void loadDataToWebView(String decs) {
        if (decs != null && !decs.isEmpty()) {
            Log.v("HTMLTAG:", decs);
            // The base URL makes the relative style.css resolve to assets/css/style.css; a null or
            // empty description leaves the WebView unchanged.
            decs = "<head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head>" + decs;
            eventDescription.loadDataWithBaseURL("file:///android_asset/css/", decs, "text/html", "UTF-8", null);
        }
    }

    /**
     * Method for applying the color scheme
     * to header of current fragment
     */
    @Override
    public void applyColorScheme(final String colorScheme) {
        // isAdded is checked only here, on the calling thread, and not again inside the runnable.
        if (colorScheme != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    int color = CommonUtils.parseColor(colorScheme);
                    headerView.setBackgroundColor(color);
                }
            });

        }
    }

    private class AddToCalendarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            presenter.addEventToCalendar();
        }
    }

    private void showBottomMenu() {
        try {
            // The menu color comes from the current event's colour scheme; a missing event or a
            // string that Color.parseColor rejects ends in the catch, and no menu appears.
            new BottomPopupDialog(getActivity(), new MenuActionCallback(), Color.parseColor(AppSingleton.getInstance().getCurrentEvent().getColourScheme())).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DirectionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The menu opens whatever the permission outcome, so on M and above it can appear
            // while the permission prompt is still pending.
            checkPermission();
            showBottomMenu();
        }
    }

    /**
     * It only delegates to the default, but setting any WebViewClient makes followed links load
     * inside this WebView instead of an external browser.
     */
    private class CustomWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class LocationEventClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final Event event = AppSingleton.getInstance().getCurrentEvent();
            String latitude = Double.toString(event.getGeoLatitude());
            String longitude = Double.toString(event.getGeoLongitude());
            Intent intent = CommonUtils.getGoogleMapIntent(event.getTitle(), latitude, longitude);
            // Limited to the Google Maps app; resolveActivity returns null when that app is
            // absent, and the click then does nothing rather than throwing
            // ActivityNotFoundException.
            intent.setPackage("com.google.android.apps.maps");
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    private class MenuActionCallback implements BottomPopupDialog.OnItemMenuClickListener {

        @Override
        public void openMap() {
            Event event = AppSingleton.getInstance().getCurrentEvent();
            if (event != null) {
                // The directions URL leaves the origin as the literal Current Location and puts
                // the event coordinates as the destination; no package is set, so any app that
                // handles the URL may open it.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=Current+Location&daddr="
                                + event.getGeoLatitude() + "," + event.getGeoLongitude()));

                startActivity(intent);
            }
        }

        @Override
        public void openUBER() {
            final Event event = AppSingleton.getInstance().getCurrentEvent();
            // A venue that is present is URI-encoded before it is passed on; the coordinates are
            // narrowed to float because startUberApp takes floats.
            if (event.getVenue() != null) {
                CommonUtils.startUberApp(getActivity(), (float)event.getGeoLatitude(), (float)event.getGeoLongitude(), Uri.encode(event.getVenue()));
            } else {
                CommonUtils.startUberApp(getActivity(), (float)event.getGeoLatitude(), (float)event.getGeoLongitude(), null);
            }
        }
    }

    @Override
    public Page getPage() {
        return parentPage;
    }

    @Override
    public Context getAppContext() {
        // Returns null when the fragment is not attached to an activity.
        return getActivity();
    }

    @Override
    public void showProgressDialog() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && isAdded()) {
                    HCDialogsHelper.showProgressDialog(getActivity(), HCApplication.mApplicationContext.getResources().getString(R.string.loading_content));
                }
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        // Dismissal runs 500 ms after the call, and the attachment check is made only when the
        // runnable fires.
        UIThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && isAdded()) {
                    HCDialogsHelper.dismissProgressDialog();
                }
            }
        }, 500);
    }
}
