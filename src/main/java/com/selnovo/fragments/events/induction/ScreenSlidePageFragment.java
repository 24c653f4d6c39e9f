/*
 * Shows one slide of an onboarding sequence, filled from the Realtime Database node "section" +
 * (page number + 1) under public/induction/onboarding. After the view is created, initViews,
 * initListeners and init run in that order. init attaches one listener to the section node and a
 * second to the onboarding root. The section listener sets the heading and instruction texts and
 * downloads the slide image from Firebase Storage into a local file. The root listener uses the
 * child count to decide whether this page shows the finish button, and both listeners stay
 * attached until onDestroyView removes them.
 */
package com.selnovo.fragments.events.induction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Page;
import com.selnovo.presenters.impl.EventIntroInductionPresenter;
import com.selnovo.presenters.interfaces.IEventIntroInductionPresenter;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventFragment;
import com.selnovo.views.IEventIntroInductionView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScreenSlidePageFragment extends Fragment implements IEventFragment, IEventIntroInductionView{
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";

    /**
     * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
     */
    private int mPageNumber;
    /**
     * Points at this page's section node; init assigns it before calling update, which attaches
     * sectionListener to it, so update cannot run before this is set.
     */
    private DatabaseReference onBoardingEndPoint;
    private DatabaseReference onBoardingRoot;
    /**
     * The listeners are kept so onDestroyView can detach them; while attached they fire again on
     * every change under their nodes.
     */
    private ValueEventListener pageCountListener;
    private ValueEventListener sectionListener;
    private List<Slide> slideList = new ArrayList<>();
    /**
     * Set from the image URL in each section snapshot and read by downloadImage, so a later
     * snapshot replaces the reference used for the next download.
     */
    private StorageReference mStorageRef;

    private TextView heading,instruction;
    private ImageView image;
    private View separator;
    private Button finish;
    private ProgressBar progressBar;

   /**
    * Built during field initialization, so it exists before onCreate; onResume asks it for data.
    */
   private IEventIntroInductionPresenter presenter = new EventIntroInductionPresenter(this);

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static ScreenSlidePageFragment create(int pageNumber, int mTotalNumOfPage) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so state
     * travels through the arguments instead.
     */
    public ScreenSlidePageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment must be built through create, because without arguments
        // getArguments() returns null and this line fails.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.event_induction_slide_1, container, false);

        // Return the root view
        return rootView;
    }

    /**
     * initViews must run first, since the click listener and the Firebase callbacks write to the
     * views it looks up.
     */
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        initViews(v);
        initListeners();
        init();
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public void updateData(Event event) {
    }

    @Override
    public Page getPage() {
        return null;
    }

    @Override
    public void applyColorScheme(final String color) {
        // Nothing happens for a null color or a detached fragment; otherwise the views change on
        // the UI thread, and the finish button's background must be a GradientDrawable for the
        // cast to succeed.
        if (color != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    int colorInt = CommonUtils.parseColor(color);
                    separator.setBackgroundColor(colorInt);
                    ((GradientDrawable)finish.getBackground()).setColor(colorInt);
                }
            });
        }
    }

    @Override
    public void showProgressDialog() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the posted runnable because the fragment may detach
                // between posting and running.
                if (getActivity() != null && isAdded()) {
                    String progressMessage = HCApplication.mApplicationContext.getResources().getString(R.string.loading_content);
                    HCDialogsHelper.showProgressDialog(getActivity(), progressMessage);
                }
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        // Dismissal waits 500 ms and checks attachment again when it finally runs.
        UIThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && isAdded()) {
                    HCDialogsHelper.dismissProgressDialog();
                }
            }
        }, 500);
    }

    @Override
    public Context getAppContext() {
        return null;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public void initViews(View v){
        heading = (TextView) v.findViewById(R.id.slider_title);
        instruction = (TextView) v.findViewById(R.id.slider_text);
        image = (ImageView) v.findViewById(R.id.slider_image);
        separator = v.findViewById(R.id.separator);
        finish = (Button) v.findViewById(R.id.finish);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        // A DoubleBounce spinner in 100x100 bounds replaces the bar's indeterminate drawable; the
        // bar stays visible until the image download succeeds or fails.
        DoubleBounce doubleBounce = new DoubleBounce();
        doubleBounce.setBounds(0, 0, 100, 100);
        doubleBounce.setColor(Color.DKGRAY);
        progressBar.setIndeterminateDrawable(doubleBounce);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void initListeners() {
        finish.setOnClickListener(new finishClickListener());

    }

    public void init(){
        // Pages are zero-based but section nodes are one-based, so page 0 reads section1 and page
        // 2 reads section3.
        onBoardingEndPoint = FireBaseManager.currentAppFirebase.child("public").child("induction").child("onboarding")
                .child("section" + (mPageNumber + 1));
        update();
        onBoardingRoot = FireBaseManager.currentAppFirebase.child("public").child("induction").child("onboarding");
        pageCountListener = onBoardingRoot.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only the last page shows finish: with 4 children under onboarding, page 3 shows
                // it (3 == 4 - 1) and pages 0 to 2 hide it. Every change to the root node re-runs
                // this check.
                if (mPageNumber == (int)dataSnapshot.getChildrenCount() -1){
                    finish.setVisibility(View.VISIBLE);
                }else {
                    finish.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    public void update(){
        slideList.clear();
        sectionListener = onBoardingEndPoint.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A snapshot with no children leaves the views unchanged but still dismisses the
                // progress dialog below.
                if (dataSnapshot.hasChildren()) {
                    HashMap<String, String> map = new HashMap<>();
                    // The value is cast to a map of strings and looked up with keys taken from
                    // string resources, so the database keys must match those resource values.
                    map = (HashMap<String, String>) dataSnapshot.getValue();
                    heading.setText(map.get(getString(R.string.onboarding_title)));
                    instruction.setText(map.get(getString(R.string.onboarding_instruction)));
                    // The file name uses the one-based number, so page 0 writes background1.jpg in
                    // the app's files directory, and each new snapshot downloads over the same
                    // file.
                    File localFile = new File(getContext().getFilesDir(),"background" + (mPageNumber +1) + ".jpg");
                    // The image entry must hold a Firebase Storage URL, since getReferenceFromUrl
                    // parses it into a reference.
                    mStorageRef = FirebaseStorage.getInstance().getReferenceFromUrl(map.get(getString(R.string.onboarding_image)));
                    downloadImage(localFile);
                }
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("OnCancelled", databaseError.getMessage());
                dismissProgressDialog();
            }
        });


    }

    public void downloadImage(final File localFile ){
        // The file is written to localFile. On success the image view loads it by file URI, on
        // failure nothing is shown, and both paths hide the spinner.
        mStorageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                Uri file = Uri.fromFile(localFile);
                if (file != null) {
                    image.setImageURI(file);
                }
                progressBar.setVisibility(View.GONE);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                progressBar.setVisibility(View.GONE);
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {

            }
        });
    }

    /**
     * Holds a title, copy text and image URL; the URL accessors use the name image_url.
     */
    private class Slide {
        String title;
        String copy;
        String imageUrl;

        public Slide(){}


        public void setImage_url(String imageUrl) { this.imageUrl = imageUrl;  }

        public void setCopy(String copy) {
            this.copy = copy;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage_url() {

            return imageUrl;
        }

        public String getCopy() {

            return copy;
        }

        public String getTitle() {
            return title;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is requested each time the fragment resumes, not only when it is first created.
        presenter.getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching both listeners stops database callbacks from writing into the views of a
        // destroyed layout; both references are assigned in init, so init must have run.
        onBoardingRoot.removeEventListener(pageCountListener);
        onBoardingEndPoint.removeEventListener(sectionListener);
    }

    private class finishClickListener  implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The slides fragment is swapped for the induction fragment; its pages go with it.
            EventInductionFragment fragment = new EventInductionFragment();
            // The parent fragment's manager is used so the swap happens in R.id.fragment_place.
            // This fragment must be hosted as a child fragment, or getParentFragment() returns
            // null.
            FragmentTransaction transaction = getParentFragment().getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_place,fragment);
            transaction.commit();
        }
    }
}
