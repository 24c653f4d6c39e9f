/*
 * Shows a user's progress through an event's induction: a progress ring and dot indicator, a
 * greeting with the percent done and days left, and an expandable list of modules and their
 * sections. When the view is created, the views are bound, fonts are set, and a live database
 * listener goes on the user's induction node; if that node is missing, it is seeded from the
 * location's induction config with every section not completed. update() then reads the location
 * and loads the public config once. It keeps a live listener on the user's node that rebuilds the
 * user lists, syncs sections with the config, computes the percentage and refreshes the adapter.
 * Both live listeners are held in fields and removed in onDestroyView, and tapping a section opens
 * a detail screen for it.
 */
package com.selnovo.fragments.events.induction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.events.EventInductionDetailActivity;
import com.selnovo.adapters.EventInductionAdapter;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.InductionModule;
import com.selnovo.models.db.InductionSection;
import com.selnovo.models.db.Page;
import com.selnovo.models.net.Profile;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.EventIntroInductionPresenter;
import com.selnovo.presenters.interfaces.IEventIntroInductionPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventFragment;
import com.selnovo.views.IEventIntroInductionView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * this is the fragment that shows the user the progress made in the induction process of the event
 */
public class EventInductionFragment extends Fragment implements IEventFragment, IEventIntroInductionView {
    private static final String TAG = "EventInductionFragment";
    /**
     * Last value from calculateProgressPercentage, from 0 to 100; it also decides which list group
     * is expanded after a refresh.
     */
    private float progressPercentage = 0;
    /**
     * Current event, parsed from the JSON the preferences hold; its id selects every database path
     * used below.
     */
    Event event;
    /**
     * Profile from the app singleton; when its full name is set, that name supplies the first word
     * of the progress greeting.
     */
    Profile profile;
    /**
     * Four hole and four filled dot images, keyed 0, 25, 50 and 75, are toggled by showDots and
     * hidden in the complete and not-started states.
     */
    private ImageView hole0;
    private ImageView hole25;
    private ImageView hole50;
    private ImageView hole75;
    private ImageView filled0;
    private ImageView filled25;
    private ImageView filled50;
    private ImageView filled75;
    /**
     * Shown only when the percentage is exactly 100.
     */
    private ImageView completionImaage;
    private TextView progressText;
    private TextView progressHead;
    private TextView inductionInstruction;
    private Typeface sourceSanRegular;
    private Typeface sourceSanBold;
    private CircleProgressBar circleProgressBar;
    private ExpandableListView expandableListView;
    /**
     * Modules from the location's public induction config, rebuilt on each config read; they carry
     * titles, content paths and order, and the click handler indexes them by list position.
     */
    private List<InductionModule> publicModuleList = new ArrayList<>();
    /**
     * The user's own modules with per-section completed flags, rebuilt each time the user's node
     * changes; only these feed the percentage.
     */
    private List<InductionModule> userModuleList = new ArrayList<>();
    /**
     * Per-module section lists for the public and user modules, keyed by the module objects built
     * in the same pass.
     */
    private HashMap<InductionModule, List<InductionSection>> publicListSectionChild = new HashMap<>();
    private HashMap<InductionModule, List<InductionSection>> userListSectionChild = new HashMap<>();
    private EventInductionAdapter eventInductionAdapter;
    private AuthPreferences pref;
    /**
     * Path of the user's node under the event's attendee induction data; stays null when no event
     * id was available at init.
     */
    private DatabaseReference userInductionEndPoint;
    private String userId;
    private IEventIntroInductionPresenter presenter;
    /**
     * Key of the induction config to read, taken from the event's induction location or a fixed
     * default key when that value is absent.
     */
    private String location;
    /**
     * Days left, computed as 4 minus the whole days since a start_date value; stays 0 until such a
     * value is read.
     */
    private long days;
    /**
     * Reference and listener for the seed-or-refresh watcher set by addAttendeeIfNotPresent, kept
     * so that onDestroyView can detach it.
     */
    private DatabaseReference userNodeEndPoint;
    private ValueEventListener userNodeListener;
    /**
     * Live listener on the user's node that update() registers; each update() swaps out the
     * previous one, so only one stays attached.
     */
    private ValueEventListener userInductionListener;

    /**
     * constructor
     */
    public EventInductionFragment() {
        // The presenter gets this fragment as its view; onResume asks it for data.
        presenter = new EventIntroInductionPresenter(this);
    }

    /**
     * Binding and loading wait for onViewCreated, when the inflated views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_event_induction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: init() sets fonts on the views bound here and starts loading, and the
        // loading callbacks write to those views.
        initViews(view);
        init();
        initListeners();

    }

    /**
     * this initializes the view
     *
     * @param view this is the rootview of the fragment
     */
    public void initViews(View view) {
        inductionInstruction = (TextView) view.findViewById(R.id.induction_instruction);
        progressText = (TextView) view.findViewById(R.id.progressText);
        progressHead = (TextView) view.findViewById(R.id.progress_text);
        // The ring is visible only for a partial percentage.
        circleProgressBar = (CircleProgressBar) view.findViewById(R.id.line_progress);
        expandableListView = (ExpandableListView) view.findViewById(R.id.induction_list);
        hole0 = (ImageView) view.findViewById(R.id.hole_zero);
        hole25 = (ImageView) view.findViewById(R.id.hole_25);
        hole50 = (ImageView) view.findViewById(R.id.hole_50);
        hole75 = (ImageView) view.findViewById(R.id.hole_75);
        filled0 = (ImageView) view.findViewById(R.id.filled_zero);
        filled25 = (ImageView) view.findViewById(R.id.filled_25);
        filled50 = (ImageView) view.findViewById(R.id.filled_50);
        filled75 = (ImageView) view.findViewById(R.id.filled_75);
        completionImaage = (ImageView) view.findViewById(R.id.completion_image);

    }

    /**
     * initializes the expandableviews click listener
     */
    public void initListeners() {
        expandableListView.setOnChildClickListener(new childClickListener());
    }

    /**
     * this is the clicklistener on expandableviews
     */

    private class childClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Group and child positions are used as indexes into the public module list and that
            // module's section list. The detail screen gets the module key, section key, section
            // title and a full content URL made by prefixing the section's content path with a
            // fixed base.
            Intent intent = new Intent(getActivity(), EventInductionDetailActivity.class);
            String url = "https://content.example/"+publicListSectionChild.get(publicModuleList.get(groupPosition)).get(childPosition).getContentUrl();
            intent.putExtra("Module Name",publicModuleList.get(groupPosition).getKey());
            intent.putExtra("Section Name",publicListSectionChild.get(publicModuleList.get(groupPosition)).get(childPosition).getKey());
            intent.putExtra("URL",url);
            intent.putExtra("Section Title",publicListSectionChild.get(publicModuleList.get(groupPosition)).get(childPosition).getTitle());
            startActivity(intent);
            // Returning false leaves the click unconsumed.
            return false;
        }
    }

    /**
     * this initializes the data in user class and gets the reference to firebase end point
     */
    public void init() {
        pref = new AuthPreferences(getContext());
        // If no current event is stored, Gson yields null and no induction reference is set here.
        event = new Gson().fromJson(pref.getCurrentEvent(), Event.class);
        profile = AppSingleton.getInstance().getProfile();
        userId = pref.getUserId();

        if(event!= null && event.getEventId()!=null) {
            userInductionEndPoint = FireBaseManager.currentAppFirebase.child("public").child("events_data")
                    .child(event.getEventId()).child("attendees_induction").child(userId);
        }
        // Font asset paths come from string resources: the italic face goes to the instruction,
        // and the regular and bold faces go to the body and heading and are kept for the greeting
        // spans.
        Typeface sourceGeorgia = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.georgia_italic));
        sourceSanRegular = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.source_sans_pro_regular));
        sourceSanBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.source_sans_pro_bold));

        inductionInstruction.setTypeface(sourceGeorgia);
        progressText.setTypeface(sourceSanRegular);
        progressHead.setTypeface(sourceSanBold);
        // The user-node listener is attached first, then the loading dialog is posted; whichever
        // callback finishes or fails dismisses it.
        addAttendeeIfNotPresent();
        showProgressDialog();
    }


    @Override
    public void updateData(Event event) {

    }

    @Override
    public Context getAppContext() {
        return null;
    }

    @Override
    public void showProgressDialog() {
        // Posted to the UI thread so it can be called from database callbacks.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Both checks are needed because the runnable may run after the fragment has left
                // its activity.
                if (getActivity() != null && isAdded()) {
                    HCDialogsHelper.showProgressDialog(getActivity(), HCApplication.mApplicationContext.getResources().getString(R.string.loading_content));
                }
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        // Waits 500 ms before closing the dialog, with the same attached check.
        UIThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && isAdded()) {
                    HCDialogsHelper.dismissProgressDialog();

                }
            }
        },500);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public Page getPage() {
        return null;
    }

    @Override
    public void applyColorScheme(final String color) {
        // A null color leaves the ring unchanged; otherwise the parsed color is used for both the
        // start and end of the ring's gradient, so the ring shows one solid color.
        if (color != null) {
            if (isAdded())
                UIThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing happens inside the posted runnable, on the UI thread.
                        int color1 = CommonUtils.parseColor(color);
                        circleProgressBar.setProgressStartColor(color1);
                        circleProgressBar.setProgressEndColor(color1);
                    }
                });
        }
    }

    /**
     * calculates the progress percentage of induction
     */
    public void calculateProgressPercentage() {
        // Each module adds its completed fraction of sections, from 0 to 1; a module with no
        // sections adds 0 but still counts in the divisor.
        float sectionCompletionCount = 0;
        int sizeOfModules = userModuleList.size();
        for (InductionModule eachModule : userModuleList) {
            int completedSectionCount = 0;
            List<InductionSection> sectionsInEachModule = userListSectionChild.get(eachModule);
            for (InductionSection eachSection : sectionsInEachModule) {
                completedSectionCount = eachSection.isCompleted() ? completedSectionCount + 1 : completedSectionCount;
            }
            sectionCompletionCount = sectionsInEachModule.size() > 0 ? (float) completedSectionCount / sectionsInEachModule.size() + sectionCompletionCount : sectionCompletionCount;

        }

        // With no user modules, nothing on screen changes. Example: modules with 1 of 2 and 3 of 3
        // sections done give 0.5 + 1.0 = 1.5, and 100 × 1.5 / 2 = 75.
        if (sizeOfModules > 0) {
            // find what % of A+B+C+D you have completed
            progressPercentage = 100 * sectionCompletionCount / sizeOfModules;
            // Three states: between 0 and 100 shows the ring, greeting and dots; exactly 100 shows
            // the completion image and texts; 0 shows only the instruction. Each module adds at
            // most 1, so the value cannot go above 100.
            if (progressPercentage > 0 && progressPercentage < 100) {
                inductionInstruction.setVisibility(View.GONE);
                circleProgressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressHead.setVisibility(View.VISIBLE);
                completionImaage.setVisibility(View.GONE);
                // The float is truncated, so 66.67 shows as 66; the greeting below reads this
                // value back from the ring.
                circleProgressBar.setProgress((int) progressPercentage);
                progressHead.setText(R.string.induction_progress_head);
                // Without a profile full name, the first whitespace-separated word of the stored
                // user name is used; for example, "Ann Lee" gives "Ann".
                if(profile.getFullName()==null){
                    String nameOfUser = pref.getUserName().split("\\s+")[0];
                    SpannableStringBuilder spanRange = new SpannableStringBuilder(nameOfUser + ", you have completed " + String.valueOf(circleProgressBar.getProgress()) + "% of your induction and have " + days + " days remaining");
                    // hcIndex is the name length minus 1 plus 21, the length of ", you have
                    // completed ", and per is 4 below 100 and 5 otherwise. For a three-letter
                    // name, hcIndex is 23, percentage 27, remIndex 53 and aboveIndex 61, so
                    // regular faces cover 0–23, 28–53 and 61–70 and bold faces cover 24–27 and
                    // 54–61.
                    int hcIndex = nameOfUser.length() -1 + 21;
                    int per = (circleProgressBar.getProgress() < 100 ? 4 : 5);
                    int percentage = hcIndex + per;
                    int remIndex = percentage + 26;
                    int aboveIndex = remIndex + 8;
                    // Exclusive-inclusive flags make text inserted at a span's end take on that
                    // span's face.
                    spanRange.setSpan(new CustomTypefaceSpan("", sourceSanRegular), 0, hcIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spanRange.setSpan(new CustomTypefaceSpan("", sourceSanBold), hcIndex + 1, percentage, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spanRange.setSpan(new CustomTypefaceSpan("", sourceSanRegular), percentage + 1, remIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spanRange.setSpan(new CustomTypefaceSpan("", sourceSanBold), remIndex + 1, aboveIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spanRange.setSpan(new CustomTypefaceSpan("", sourceSanRegular), aboveIndex, aboveIndex + 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    progressText.setText(spanRange);
                }
                else {
                    // Same greeting and span layout as above, with the first word taken from the
                    // profile's full name.
                    String nameOfUser = profile.getFullName().split("\\s+")[0];
                    SpannableStringBuilder spanRange = new SpannableStringBuilder(nameOfUser + ", you have completed " + String.valueOf(circleProgressBar.getProgress()) + "% of your induction and have " + days + " days remaining");
                    int hcIndex = nameOfUser.length() -1 + 21;
                    int per = (circleProgressBar.getProgress() < 100 ? 4 : 5);
                    int percentage = hcIndex + per;
                    int remIndex = percentage + 26;
                    int aboveIndex = remIndex + 8;
                    spanRange.setSpan(new CustomTypefaceSpan("", sourceSanRegular), 0, hcIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spanRange.setSpan(new CustomTypefaceSpan("", sourceSanBold), hcIndex + 1, percentage, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spanRange.setSpan(new CustomTypefaceSpan("", sourceSanRegular), percentage + 1, remIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spanRange.setSpan(new CustomTypefaceSpan("", sourceSanBold), remIndex + 1, aboveIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spanRange.setSpan(new CustomTypefaceSpan("", sourceSanRegular), aboveIndex, aboveIndex + 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    progressText.setText(spanRange);
                }
                // Dots are updated only in the partial state; the other two states hide all eight.
                showDots(progressPercentage);
            } else if (progressPercentage == 100) {
                inductionInstruction.setVisibility(View.GONE);
                circleProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                progressHead.setVisibility(View.VISIBLE);
                filled0.setVisibility(View.GONE);
                filled25.setVisibility(View.GONE);
                filled50.setVisibility(View.GONE);
                filled75.setVisibility(View.GONE);
                hole0.setVisibility(View.GONE);
                hole25.setVisibility(View.GONE);
                hole50.setVisibility(View.GONE);
                hole75.setVisibility(View.GONE);
                completionImaage.setVisibility(View.VISIBLE);
                progressHead.setText(R.string.induction_complete_head);
                progressText.setText(R.string.induction_complete_text);
            } else {
                inductionInstruction.setVisibility(View.VISIBLE);
                circleProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                progressHead.setVisibility(View.GONE);
                filled0.setVisibility(View.GONE);
                filled25.setVisibility(View.GONE);
                filled50.setVisibility(View.GONE);
                filled75.setVisibility(View.GONE);
                hole0.setVisibility(View.GONE);
                hole25.setVisibility(View.GONE);
                hole50.setVisibility(View.GONE);
                hole75.setVisibility(View.GONE);
                completionImaage.setVisibility(View.GONE);
            }

        }
    }

    /**
     * this method adds the user to the induction list if user is not present, else updates the screen
     */

        public void addAttendeeIfNotPresent() {
        // Precondition: event must be non-null here, because its id is read directly to build the
        // path.
        final DatabaseReference induction = FireBaseManager.currentAppFirebase.child("public").child("events_data")
                .child(event.getEventId()).child("attendees_induction").child(userId);

        ValueEventListener userValueValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node is seeded with the user id, a start time and then one entry per
                // module.
                if (!dataSnapshot.exists()) {
                    // Writing the id field alone is enough to make the node exist.
                    FireBaseManager.currentAppFirebase.child("public").child("events_data")
                            .child(event.getEventId()).child("attendees_induction").child(userId).child("id").setValue(userId);

                    // Start time is the device's local time in the yyyy-MM-dd HH:mm:ss pattern.
                    // Its key contains start_date, so the user listener in update() later parses
                    // it to compute the days left.
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date1 = sdf.format(cal.getTime());
                    FireBaseManager.currentAppFirebase.child("public").child("events_data")
                            .child(event.getEventId()).child("attendees_induction").child(userId).child("start_date_time_unix").setValue(date1);
                    // The location falls back to a fixed default key when the event has none, the
                    // same choice update() makes.
                    FireBaseManager.currentAppFirebase.child("public").child("events_data")
                            .child(event.getEventId()).child("induction").child("location").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot locationSnapshot) {
                            if(locationSnapshot.exists()){
                                location = (String) locationSnapshot.getValue();
                            }
                            else {
                                location = "gauteng";
                            }
                            final DatabaseReference moduleInfo = FireBaseManager.currentAppFirebase.child("public").child("induction_config")
                                    .child(location);
                            moduleInfo.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot inductionSnapshot) {
                                    // The listener removes itself on its first call, so the config
                                    // is read only once.
                                    moduleInfo.removeEventListener(this);
                                    Set<String> moduleKey;
                                    Set<String> sectionKey;
                                    HashMap<String, Object> modulePut = new HashMap<>();
                                    HashMap<String, Object> moduleObjectPut;
                                    HashMap<String, Object> sectionPut;
                                    HashMap<String, Object> sectionObjectPut = new HashMap<>();
                                    HashMap<String, Object> sectionNamePut;
                                    // Assumes the config node exists and holds a map; each child
                                    // whose key contains "Module" must hold a sections map.
                                    HashMap<String, Object> inductionObject = (HashMap<String, Object>) inductionSnapshot.getValue();
                                    moduleKey = inductionObject.keySet();
                                    for (String eachModuleKey : moduleKey) {
                                        if (eachModuleKey.contains("Module")) {
                                            sectionPut = (HashMap<String, Object>) ((HashMap<String, Object>) inductionObject.get(eachModuleKey)).get("sections");
                                            sectionNamePut = new HashMap<>();
                                            sectionObjectPut = new HashMap<>();
                                            // One shared map holding completed=false serves as the
                                            // value for every section of the module.
                                            sectionNamePut.put("completed", false);
                                            sectionKey = sectionPut.keySet();
                                            for (String eachSectionKey : sectionKey) {
                                                sectionObjectPut.put(eachSectionKey, sectionNamePut);
                                            }
                                            moduleObjectPut = new HashMap<>();
                                            modulePut = new HashMap<>();
                                            moduleObjectPut.put("sections", sectionObjectPut);
                                            modulePut.put(eachModuleKey, moduleObjectPut);
                                            // Each module is written separately under the user's
                                            // node as sections mapped to completed=false; titles,
                                            // order and content paths are not copied. Each write
                                            // changes the watched node, so the outer listener
                                            // fires again and takes the existing-node path.
                                            FireBaseManager.currentAppFirebase.child("public").child("events_data")
                                                    .child(event.getEventId()).child("attendees_induction").child(userId).child(eachModuleKey).setValue(moduleObjectPut);
                                        }
                                    }
                                    // Refreshes the screen once seeding has been issued.
                                    update();
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // A cancelled read only closes the loading dialog; nothing is
                                    // retried.
                                    dismissProgressDialog();
                                }
                            });
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            dismissProgressDialog();
                        }
                    });

                } else {
                    // An existing node goes straight to a full refresh.
                    update();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Closing the dialog is the only handling for a failed read of the user's node.
                dismissProgressDialog();
            }
        };
        // The listener stays registered while the view lives, so every later change under the
        // user's node runs update() again.
        userNodeEndPoint = induction;
        userNodeListener = induction.addValueEventListener(userValueValueListener);
    }

    @Override
    public void onDestroyView() {
        // Detaching the live listeners stops later database changes from updating views of the
        // destroyed layout.
        if (userNodeEndPoint != null) {
            userNodeEndPoint.removeEventListener(userNodeListener);
        }
        if (userInductionEndPoint != null && userInductionListener != null) {
            userInductionEndPoint.removeEventListener(userInductionListener);
        }
        super.onDestroyView();
    }

    /**
     * this method updates the user inductionscreen
     */
    public void update() {
        // Step one reads the event's induction location once; it picks which config to load.
        DatabaseReference locationEndPoint = FireBaseManager.currentAppFirebase.child("public")
                .child("events_data").child(event.getEventId()).child("induction").child("location");
        locationEndPoint.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot locationDataSnapshot) {
                if(locationDataSnapshot.exists()){
                    location = (String) locationDataSnapshot.getValue();
                }
                else {
                    location = "gauteng";
                }
                // Step two reads the config stored under the chosen location key.
                DatabaseReference inductionEndPoint = FireBaseManager.currentAppFirebase.child("public")
                        .child("induction_config").child(location);
                ValueEventListener inductionValueEventListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot inductionDataSnapshot) {
                        // Public lists are cleared before refilling, so each config read replaces
                        // their contents rather than appending.
                        publicModuleList.clear();
                        publicListSectionChild.clear();
                        Iterable<DataSnapshot> inductionChildSnapshot = inductionDataSnapshot.getChildren();
                        for (DataSnapshot eachInductionChild : inductionChildSnapshot) {
                            // Only children whose key contains "Module" become modules, a key
                            // containing "start_date" sets days, and all other children are
                            // ignored.
                            if (eachInductionChild.getKey().contains("Module")) {
                                Iterable<DataSnapshot> sectionInductionChild;
                                InductionModule inductionModule = new InductionModule();
                                InductionSection inductionSection;
                                List<InductionSection> sectionList;
                                HashMap<String, Object> InductionMapObject = new HashMap<>();
                                InductionMapObject = (HashMap<String, Object>) eachInductionChild.getValue();
                                inductionModule.setTitle((String) InductionMapObject.get("title"));
                                inductionModule.setKey(eachInductionChild.getKey());
                                sectionInductionChild = eachInductionChild.child("sections").getChildren();
                                sectionList = new ArrayList<>();
                                for (DataSnapshot eachSectionChild : sectionInductionChild) {
                                    HashMap<String, Object> sectionMapObject = new HashMap<>();
                                    inductionSection = new InductionSection();
                                    sectionMapObject = (HashMap<String, Object>) eachSectionChild.getValue();
                                    inductionSection.setKey(eachSectionChild.getKey());
                                    inductionSection.setTitle((String) sectionMapObject.get("title"));
                                    inductionSection.setContentUrl((String) sectionMapObject.get("content_url"));
                                    // Order and completed are read through their string forms, so
                                    // a stored number or a numeric string both parse; any
                                    // completed value other than "true" (in any case) reads as
                                    // false.
                                    inductionSection.setOrder(Integer.parseInt(String.valueOf(sectionMapObject.get("order"))));
                                    inductionSection.setCompleted(Boolean.parseBoolean(String.valueOf(sectionMapObject.get("completed"))));
                                    sectionList.add(inductionSection);
                                }
                                // Sections are sorted by ascending order; for example, orders 3,
                                // 1, 2 become 1, 2, 3.
                                Collections.sort(sectionList, new Comparator<InductionSection>() {
                                    @Override
                                    public int compare(InductionSection object1, InductionSection object2) {
                                        return object1.getOrder() - object2.getOrder();
                                    }
                                });


                                inductionModule.setModuleSection(sectionList);
                                publicModuleList.add(inductionModule);
                                publicListSectionChild.put(inductionModule, sectionList);
                            } else if (eachInductionChild.getKey().contains("start_date")) {
                                // The start value is compared with the current local time,
                                // formatted and reparsed in the same pattern, which drops the
                                // milliseconds.
                                String dateOne = String.valueOf(eachInductionChild.getValue());
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Calendar cal = Calendar.getInstance();
                                String dateTwo = dateFormat.format(cal.getTime());
                                try {
                                    Date d1 = dateFormat.parse(String.valueOf(dateOne));
                                    Date d2 = dateFormat.parse(String.valueOf(dateTwo));
                                    // Whole days since the start are subtracted from 4: a start 2
                                    // days and 5 hours ago gives 2, and a start more than 4 days
                                    // ago gives a negative value. On a parse failure, days keeps
                                    // its previous value.
                                    days = 4 - dateDifference(d1, d2);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    /*We get the data about user's induction from firebase*/

                        ValueEventListener userValuelistener = new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot userDataSnapshot) {
                                // Runs on every change under the user's node, including the writes
                                // this listener makes itself.
                                userModuleList.clear();
                                userListSectionChild.clear();
                                Iterable<DataSnapshot> userInductionList = userDataSnapshot.getChildren();
                                for (DataSnapshot eachUserChild : userInductionList) {
                                    if (eachUserChild.getKey().contains("Module")) {
                                        Iterable<DataSnapshot> userSectionChild;
                                        InductionModule inductionModule = new InductionModule();
                                        InductionSection inductionSection;
                                        List<InductionSection> sectionList;
                                        HashMap<String, Object> uerInductionMapObject = new HashMap<>();
                                        uerInductionMapObject = (HashMap<String, Object>) eachUserChild.getValue();
                                        inductionModule.setKey(eachUserChild.getKey());
                                        userSectionChild = eachUserChild.child("sections").getChildren();
                                        sectionList = new ArrayList<>();
                                        for (DataSnapshot eachUserSectionChild : userSectionChild) {
                                            HashMap<String, Object> userSectionMapObject = new HashMap<>();
                                            inductionSection = new InductionSection();
                                            userSectionMapObject = (HashMap<String, Object>) eachUserSectionChild.getValue();
                                            inductionSection.setKey(eachUserSectionChild.getKey());
                                            // Only the key and completed flag are read for user
                                            // sections; titles, content paths and order come from
                                            // the public config.
                                            inductionSection.setCompleted(Boolean.parseBoolean(String.valueOf(userSectionMapObject.get("completed"))));
                                            sectionList.add(inductionSection);
                                        }
                                        Collections.sort(sectionList, new Comparator<InductionSection>() {
                                            @Override
                                            public int compare(InductionSection o1, InductionSection o2) {
                                                return o1.getOrder() - o2.getOrder();
                                            }
                                        });
                                        inductionModule.setModuleSection(sectionList);
                                        userModuleList.add(inductionModule);
                                        // User modules keep the order in which the snapshot
                                        // returns their children.
                                        userListSectionChild.put(inductionModule, sectionList);
                                    } else if (eachUserChild.getKey().contains("start_date")) {
                                        String dateOne = String.valueOf(eachUserChild.getValue());
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Calendar cal = Calendar.getInstance();
                                        String dateTwo = dateFormat.format(cal.getTime());
                                        try {
                                            Date d1 = dateFormat.parse(String.valueOf(dateOne));
                                            Date d2 = dateFormat.parse(String.valueOf(dateTwo));
                                            days = 4 - dateDifference(d1, d2);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                /*Sync the user's sections with the public config: sections missing for the user are added as not completed,
                                * sections no longer in the public config are removed from the user's data
                                 */
                                if (publicModuleList.size() > userModuleList.size()) {
                                } else {
                                    // Sync runs only when the user has at least as many modules as
                                    // the config. Modules are matched by key: config sections the
                                    // user lacks get completed written as "false", and user
                                    // sections absent from the config are removed. These writes
                                    // land on the watched node, so this listener runs again with
                                    // the synced data.
                                    for (InductionModule pubModule : publicModuleList) {
                                        for (InductionModule userModule : userModuleList) {
                                            // Every module pair and section pair is compared by
                                            // key, so the work grows with the product of the list
                                            // sizes.
                                            if (pubModule.getKey().equals(userModule.getKey())) {
                                                boolean inUserModule = false;
                                                boolean notInNew = true;
                                                for (InductionSection pubSection : pubModule.getModuleSection()) {
                                                    inUserModule = false;

                                                    for (InductionSection userSection : userModule.getModuleSection()) {
                                                        if (pubSection.getKey().equals(userSection.getKey())) {
                                                            inUserModule = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!inUserModule) {
                                                        HashMap<String, Object> completedPut = new HashMap<>();
                                                        // Stored as a string; Boolean.parseBoolean still
                                                        // reads it as false.
                                                        completedPut.put("completed", "false");
                                                        FireBaseManager.currentAppFirebase.child("public").child("events_data")
                                                                .child(event.getEventId()).child("attendees_induction").child(userId).child(userModule.getKey()).child("sections").child(pubSection.getKey()).setValue(completedPut);
                                                    }
                                                }
                                                for (InductionSection userSection : userModule.getModuleSection()) {
                                                    notInNew = true;
                                                    for (InductionSection pubSection : pubModule.getModuleSection()) {
                                                        if (userSection.getKey().equals(pubSection.getKey())) {
                                                            notInNew = false;
                                                            break;
                                                        }
                                                    }
                                                    // The removal applies to the database only; the
                                                    // in-memory user list keeps the section until the
                                                    // listener's next run.
                                                    if (notInNew) {
                                                        FireBaseManager.currentAppFirebase.child("public").child("events_data")
                                                                .child(event.getEventId()).child("attendees_induction").child(userId).child(userModule.getKey()).child("sections").child(userSection.getKey()).removeValue();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Computed from the lists as read in this call, before the sync
                                // writes above come back.
                                calculateProgressPercentage();
                                if (publicModuleList.size() > userModuleList.size()) {
                                } else {
                                    // Example: public order a, b, c and user order c, a, b. At
                                    // j=0, a moves to index 0, giving a, c, b; at j=1, b moves to
                                    // index 1, giving a, b, c; at j=2, c is removed and reinserted
                                    // at index 2, leaving a, b, c.
                                    for (int i = 0; i < publicModuleList.size(); i++) {
                                        List<InductionSection> inductionSectionfromPublic = publicModuleList.get(i).getModuleSection();
                                        for (int j = 0; j < inductionSectionfromPublic.size(); j++) {
                                            for (int k = 0; k < userModuleList.get(i).getModuleSection().size(); k++) {
                                                if (inductionSectionfromPublic.get(j).getKey().equals(userModuleList.get(i).getModuleSection().get(k).getKey())) {
                                                    InductionSection inductionSectionUnused = userModuleList.get(i).getModuleSection().get(k);
                                                    userModuleList.get(i).getModuleSection().remove(inductionSectionUnused);
                                                    // Each section is moved to its position j in the
                                                    // public list, which is sorted by order, or to the end
                                                    // of the user's list when that is shorter. Modules are matched by position
                                                    // i, so the user's modules must come in the same
                                                    // order as the public ones.
                                                    userModuleList.get(i).getModuleSection().add(Math.min(j, userModuleList.get(i).getModuleSection().size()), inductionSectionUnused);
                                                    // Stops at the first matching key, so only the first
                                                    // of any duplicate keys in the user's list is moved.
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                }
                                // A new adapter is built on each user change and gets all four
                                // collections.
                                eventInductionAdapter = new EventInductionAdapter(getContext(), publicModuleList, publicListSectionChild, userModuleList, userListSectionChild);
                                expandableListView.setAdapter(eventInductionAdapter);
                                // notifyDataSetChanged is called only when all four collections
                                // hold data.
                                if (publicModuleList.size() != 0 && publicListSectionChild.size() != 0 && userModuleList.size() != 0 && userListSectionChild.size() != 0) {
                                    eventInductionAdapter.notifyDataSetChanged();
                                }
                                // The loading dialog closes after the first full refresh and again
                                // after any later one.
                                dismissProgressDialog();
                                if (publicModuleList.size() != 0) {
                                    // Integer step per module: with 4 modules it is 25, and
                                    // progress 60 expands group 2, the first whose bound of 75
                                    // exceeds it. With 3 modules the step is 33, so progress 100
                                    // expands no group.
                                    int interval = 100 / publicModuleList.size();
                                    for (int i = 0; i < publicModuleList.size(); i++) {
                                        if (progressPercentage < interval * (i + 1)) {
                                            expandableListView.expandGroup(i);
                                            break;
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failed or cancelled user read just closes the dialog, leaving
                                // the last list on screen.
                                dismissProgressDialog();
                            }
                        };
                        // Removes the listener from any earlier update() so that repeated
                        // refreshes do not stack listeners on the same node.
                        if (userInductionListener != null) {
                            userInductionEndPoint.removeEventListener(userInductionListener);
                        }
                        userInductionListener = userValuelistener;
                        userInductionEndPoint.addValueEventListener(userValuelistener);
                        // The list first appears with the freshly read public data and whatever
                        // the user lists still hold; the user listener then rebuilds it.
                        eventInductionAdapter = new EventInductionAdapter(getContext(), publicModuleList, publicListSectionChild, userModuleList, userListSectionChild);
                        expandableListView.setAdapter(eventInductionAdapter);
                        if (publicModuleList.size() != 0 && publicListSectionChild.size() != 0 && userModuleList.size() != 0 && userListSectionChild.size() != 0) {
                            eventInductionAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        dismissProgressDialog();
                    }
                };
                // The config is read once per update(), so later config changes appear only on the
                // next update().
                inductionEndPoint.addListenerForSingleValueEvent(inductionValueEventListener);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                dismissProgressDialog();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the presenter for data each time the fragment resumes.
        presenter.getData();
    }

    private interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * this method shpws the dots and the empty holes based on which the user can calculate the progress of hte induction
     *
     * @param progressPercentage completion percentage of the induction that the user has done
     */
    public void showDots(float progressPercentage) {
        // Dots change in 25-point steps. Above 74, all four holes show and no filled dots; above
        // 49, three holes and the 75 filled dot; above 24, two holes and the 50 and 75 filled
        // dots; above 0, the 0 hole and the 25, 50 and 75 filled dots. At 0 or below, nothing
        // changes.
        if (progressPercentage > 74) {
            filled0.setVisibility(View.GONE);
            filled25.setVisibility(View.GONE);
            filled50.setVisibility(View.GONE);
            filled75.setVisibility(View.GONE);
            hole0.setVisibility(View.VISIBLE);
            hole25.setVisibility(View.VISIBLE);
            hole50.setVisibility(View.VISIBLE);
            hole75.setVisibility(View.VISIBLE);
        } else if (progressPercentage > 49) {
            filled0.setVisibility(View.GONE);
            filled25.setVisibility(View.GONE);
            filled50.setVisibility(View.GONE);
            filled75.setVisibility(View.VISIBLE);
            hole0.setVisibility(View.VISIBLE);
            hole25.setVisibility(View.VISIBLE);
            hole50.setVisibility(View.VISIBLE);
            hole75.setVisibility(View.GONE);
        } else if (progressPercentage > 24) {
            filled0.setVisibility(View.GONE);
            filled25.setVisibility(View.GONE);
            filled50.setVisibility(View.VISIBLE);
            filled75.setVisibility(View.VISIBLE);
            hole0.setVisibility(View.VISIBLE);
            hole25.setVisibility(View.VISIBLE);
            hole50.setVisibility(View.GONE);
            hole75.setVisibility(View.GONE);
        } else if (progressPercentage > 0) {
            filled0.setVisibility(View.GONE);
            filled25.setVisibility(View.VISIBLE);
            filled50.setVisibility(View.VISIBLE);
            filled75.setVisibility(View.VISIBLE);
            hole0.setVisibility(View.VISIBLE);
            hole25.setVisibility(View.GONE);
            hole50.setVisibility(View.GONE);
            hole75.setVisibility(View.GONE);
        }

    }

    public long dateDifference(Date d1, Date d2) {
        // Difference in milliseconds, d2 minus d1; it is negative when d2 comes before d1.
        long diff = d2.getTime() - d1.getTime();
        long diffSeconds;
        long diffMinutes;
        long diffHours;
        long diffDays;
        // Prints the inputs and the day, hour, minute and second breakdown to standard output.
        System.out.println("startDate : " + d1);
        System.out.println("endDate : " + d2);
        System.out.println("different : " + diff);
        diffSeconds = diff / 1000 % 60;
        diffMinutes = diff / (60 * 1000) % 60;
        diffHours = diff / (60 * 60 * 1000) % 24;
        // Whole days come from integer division, truncating toward zero: 90,000,000 ms is 1 day
        // and 1 hour, and only the 1 is returned.
        diffDays = diff / (24 * 60 * 60 * 1000);
        System.out.printf(
                "%d days, %d hours, %d minutes, %d seconds%n",
                diffDays, diffHours, diffMinutes, diffSeconds);
        return diffDays;
    }
}
