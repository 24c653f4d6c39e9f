/*
 * Runs the first step of the induction flow for the current event. init looks up this attendee's
 * induction record once. If the record exists, the screen is replaced by EventInductionFragment.
 * If not, update() subscribes to the landing copy and renders it until the confirm button swaps in
 * InductionSlideFragment. A progress dialog shown in init is dismissed by whichever Firebase
 * callback settles first. Dialogs and colour changes are posted to the UI thread. The presenter is
 * built in the constructor and asked for data on every resume.
 */
package com.selnovo.fragments.events.induction;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Page;
import com.selnovo.models.net.Profile;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.EventIntroInductionPresenter;
import com.selnovo.presenters.interfaces.IEventIntroInductionPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventFragment;
import com.selnovo.views.IEventInductionView;
import com.selnovo.views.IEventIntroInductionView;

import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public class EventIntroInductionFragment extends Fragment implements IEventFragment, IEventInductionView, IEventIntroInductionView{

    private TextView introHead, introInstruction, introDescription;
    private Button confirmIdentity;
    private AuthPreferences pref;

    /**
     * Tinted with the scheme colour in applyColorScheme, together with the confirm button
     * background.
     */
    View separatorView;

    /**
     * Holds the landing subscription from update(). It stays null when the attendee already has a
     * record, which is why onDestroyView checks it before removing.
     */
    private ValueEventListener landingValueEventListener;
    private DatabaseReference landingEndPoint;
    private IEventIntroInductionPresenter presenter;

    /**
     * The presenter is created here so it already exists when onResume calls getData.
     */
    public EventIntroInductionFragment() {
        // Required empty public constructor
        this.presenter = new EventIntroInductionPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_intro_induction, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: initListeners and init both use views that initViews assigns.
        initViews(view);
        initListeners();
        init();
    }

    private void initViews(View view) {
        introHead = (TextView) view.findViewById(R.id.intro_title);
        introInstruction = (TextView) view.findViewById(R.id.intro_text_1);
        introDescription = (TextView) view.findViewById(R.id.intro_text_2);
        confirmIdentity = (Button) view.findViewById(R.id.confirm_identity);
        separatorView = view.findViewById(R.id.separator);
    }

    public void initListeners() {
        confirmIdentity.setOnClickListener(new confirmIdentityClickListener());
    }

    public void init() {
        pref = new AuthPreferences(getContext());

        // The typeface asset paths come from string resources. All three typefaces are loaded
        // again each time the view is created.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                getContext().getString(R.string.source_sans_pro_regular));
        Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(),
                getContext().getString(R.string.source_sans_pro_bold));
        Typeface italicTypeface = Typeface.createFromAsset(getContext().getAssets(),
                getContext().getString(R.string.georgia_italic));
        introHead.setTypeface(boldTypeface);
        introInstruction.setTypeface(typeface);
        introDescription.setTypeface(italicTypeface);
        confirmIdentity.setTypeface(typeface);
        // Shown before any Firebase work. Both branches of the attendee lookup end in a dismissal,
        // either directly or through the landing listener.
        showProgressDialog();
        landingEndPoint = FireBaseManager.currentAppFirebase.child("public").child("induction")
                .child("signup_steps").child("landing");
        Gson gson = new Gson();
        // AuthPreferences stores the current event as JSON. It must hold an event here, or
        // getEventId fails on the parsed result.
        Event event = gson.fromJson(pref.getCurrentEvent(), Event.class);
        final DatabaseReference attendeeEndPoint = FireBaseManager.currentAppFirebase.child("public").child("events_data")
                .child(event.getEventId()).child("attendees_induction").child(pref.getUserId());
        // The listener removes itself as the first step of onDataChange, so it acts as a one-time
        // read of the attendee node.
        attendeeEndPoint.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                attendeeEndPoint.removeEventListener(this);
                // An existing induction record skips the intro screen
                if (dataSnapshot.exists()) {
                    dismissProgressDialog();
                    EventInductionFragment eventInductionFragment = new EventInductionFragment();
                    FragmentManager fragmentManager = EventIntroInductionFragment.this.getFragmentManager();
                    // The callback can arrive after the fragment has left its activity. In that
                    // case no transaction runs, but the dialog was already asked to close.
                    if (fragmentManager == null || !isAdded()) return;
                    FragmentTransaction transaction  = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_place, eventInductionFragment);
                    transaction.remove(EventIntroInductionFragment.this);
                    // The state-loss variant is used because this callback can arrive after the
                    // activity has saved its state, when a plain commit would throw.
                    transaction.commitAllowingStateLoss();
                } else {
                    // Kept showing because the landing listener in update() dismisses it when the
                    // copy arrives.
                    update();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("OnCancelled", databaseError.getMessage());
                // On a failed read the dialog closes and the screen keeps the layout's default
                // texts, with no landing subscription.
                dismissProgressDialog();
            }
        });

    }

    @Override
    public void onDestroyView() {
        // The landing listener is detached with the view so later edits do not write into views
        // that no longer exist. Nulling it makes a second pass skip the removal.
        if (landingValueEventListener != null) {
            landingEndPoint.removeEventListener(landingValueEventListener);
            landingValueEventListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getTitle(Context ctx) {
        return "Induction";
    }

    @Override
    public void updateData(Event event) {

    }

    @Override
    public Page getPage() {
        return null;
    }

    @Override
    public void applyColorScheme(final String scheme) {
        // Nothing happens for a null scheme or a detached fragment. The confirm button's
        // background is cast to GradientDrawable, so the layout must give it a shape drawable.
        if (scheme != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    int color = CommonUtils.parseColor(scheme);
                    separatorView.setBackgroundColor(color);
                    GradientDrawable bgShape = (GradientDrawable)confirmIdentity.getBackground();
                    bgShape.setColor(color);
                }
            });
        }
    }

    @Override
    public void showProgressDialog() {
        // The attachment check runs inside the posted task, because the fragment can detach
        // between posting and running.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && isAdded()) {
                    HCDialogsHelper.showProgressDialog(getActivity(),
                            HCApplication.mApplicationContext.getResources().getString(R.string.loading_content));
                }
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        // Dismissal waits 500 ms. The attachment check is made when the task runs, not when it is
        // posted.
        UIThread.getInstance().postDelayed(new Runnable() {
                                               @Override
                                               public void run() {
                                                   if (getActivity() != null && isAdded()) {
                                                       HCDialogsHelper.dismissProgressDialog();
                                                   }
                                               }
                                           }
                , 500);
    }

    @Override
    public Context getAppContext() {
        // Returns the hosting activity, which is null while the fragment is detached.
        return getActivity();
    }

    /**
     * You can use this static helper method to create new instance of the fragment
     *
     * @param listener Activity listener
     * @return new instance of EventIntroInductionFragment
     */
    public static EventIntroInductionFragment newInstance(IEventMainControllerListener listener, Page page) {
        // Both parameters are ignored. The plain constructor still builds the presenter.
        return new EventIntroInductionFragment();
    }

    /**
     * Update btn title, intro head, intro desc fields
     */
    public void update() {
        // The listener is stored so the confirm click or onDestroyView can remove it. Until then,
        // every edit to the landing node re-renders the texts.
        landingValueEventListener = landingEndPoint.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The landing node must exist and hold a map. The keys read are "button_title",
                // "title", "copy" and "instruction".
                HashMap<String, Object> map = new HashMap<>();
                map = (HashMap<String, Object>) dataSnapshot.getValue();
                confirmIdentity.setText((CharSequence) map.get("button_title"));
                Profile profileObject = AppSingleton.getInstance().getProfile();
                String introHeadString = null, name = null;
                name = (String) map.get("title");
                // Only the first word of a name is used: "Ana Maria Lopez" gives "Ana". A non-null
                // profile full name overrides the stored user name, so stored "Ana Lopez" with
                // profile "Bea Cruz" shows "Bea, " + title. If neither name is set, the heading
                // begins with "null, ".
                if (pref.getUserName() != null) introHeadString = pref.getUserName().split("\\s+")[0];
                if (profileObject.getFullName() != null) {
                    name = (String) map.get("title");
                    introHeadString = profileObject.getFullName().split("\\s+")[0];
                }
                introHead.setText(introHeadString + ", " + name);
                introInstruction.setText((CharSequence) map.get("copy"));
                introDescription.setText((CharSequence) map.get("instruction"));

                // Runs on every landing update, not only the first, so each re-render also
                // schedules a dismissal.
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("OnCancelled", databaseError.getMessage());
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from other screens, not just the first display.
        presenter.getData();
    }

    /**
     * Moves on to the onboarding slides. The landing listener is removed before the commit so no
     * further update reaches this fragment's views.
     */
    private class confirmIdentityClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            InductionSlideFragment inductionSlideFragment = new InductionSlideFragment();
            FragmentManager fragmentManager = EventIntroInductionFragment.this.getFragmentManager();
            FragmentTransaction transaction  = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_place, inductionSlideFragment);
            transaction.remove(EventIntroInductionFragment.this);
            if (landingValueEventListener != null) {
                landingEndPoint.removeEventListener(landingValueEventListener);
            }
            transaction.commit();
        }
    }

    private interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
