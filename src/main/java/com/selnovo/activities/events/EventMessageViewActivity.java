/*
 * Shows a one-to-one chat with another user, split between a view and a presenter. The activity
 * draws messages, pending photo attachments, a block state and a progress dialog, while
 * EventMessageViewPresenter does the messaging work and calls back through the IEventMessageVView
 * methods. The partner's name, user id and room id arrive as Intent extras built by getIntent;
 * parseIntent reads them, starts communication and keeps the user id for later reload and block
 * calls. Most presenter callbacks post their UI work through UIThread before touching views. The
 * presenter is released in onPause and asked for data again in onResume.
 */
package com.selnovo.activities.events;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.adapters.MessageViewAdapter;
import com.selnovo.dialogs.OKCancelDialog;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.temp.IMessageView;
import com.selnovo.presenters.impl.EventMessageViewPresenter;
import com.selnovo.presenters.interfaces.IEventMessageViewPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.ui.HcEdittext;
import com.selnovo.ui.NpaLinearLayoutManager;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventMessageVView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EventMessageViewActivity extends AppBaseActivity implements IEventMessageVView{

    private RecyclerView recyclerView;
    private HcEdittext message;
    private ImageView send;
    private ImageView camera;
    private ProgressDialog progressDialog;
    /**
     * Last colour scheme string given by the presenter, reused for the block confirmation dialog;
     * it stays null until the task posted by applyColorScheme has run.
     */
    private String color;
    private MessageViewAdapter adapter;
    /**
     * Created during field initialisation, before onCreate, and given this activity as its view.
     */
    private IEventMessageViewPresenter presenter = new EventMessageViewPresenter(this);
    /**
     * Extra keys shared by getIntent, which writes them, and parseIntent, which reads them.
     */
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_ID = "USER_ID";
    private static final String ROOM_ID = "ROOM_ID";
    private LinearLayout photosList;
    private HorizontalScrollView scrollView;
    private Toolbar toolbar;
    /**
     * Set in onCreateOptionsMenu, so it can still be null when setBlock runs; setBlock checks for
     * that.
     */
    private MenuItem block;
    private RelativeLayout messageBox;
    /**
     * Id of the chat partner from the Intent; onResume passes it to presenter.getData and the
     * block dialog passes it to presenter.blockUser.
     */
    private String userId;
    private HCTextView tvBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_message_view);
        // initViews sets up the toolbar that initListeners and init use, and init ends by reading
        // the Intent, so the presenter starts only after the list and its adapter exist.
        registerAnalytics();
        initViews();
        initListeners();
        init();
    }

    private void registerAnalytics() {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        mixpanel.track(getString(R.string.page_viewed));

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("APP_ID", "YOUR_APP_ID");
        params.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed),
                params);
    }

    private void init() {
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        adapter = new MessageViewAdapter(this);
        NpaLinearLayoutManager layoutManager = new NpaLinearLayoutManager(this);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        parseIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_block_user, menu);
        block = menu.findItem(R.id.block);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.block) {
            // Blocking asks for confirmation first; back and outside touches are disabled, so only
            // OK, which calls blockUser with the stored user id, or Cancel closes the dialog.
            final OKCancelDialog dialog = new OKCancelDialog(this, getString(R.string.alret),
                    getString(R.string.block_user_message), color);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    presenter.blockUser(userId);
                }
            });
            dialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        return true;
    }

    @Override
    public void applyColorScheme(final String colorScheme) {
        // Called by the presenter; the work is posted to UIThread because it changes the window
        // and the toolbar.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Stored inside the posted task, so color is set only once the UI thread runs it.
                color = colorScheme;
                int c = CommonUtils.parseColor(colorScheme);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(CommonUtils.getStatusBarColor(c));
                }
                toolbar.setBackgroundColor(c);
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView)findViewById(R.id.list_messages);
        message = (HcEdittext)findViewById(R.id.field_for_enter_message);
        send = (ImageView)findViewById(R.id.btn_send);
        camera = (ImageView)findViewById(R.id.camera);
        photosList = (LinearLayout)findViewById(R.id.photos_list);
        scrollView = (HorizontalScrollView)findViewById(R.id.photos_scroll_list);
        messageBox = (RelativeLayout)findViewById(R.id.enter_send_message);
        tvBlock = (HCTextView)findViewById(R.id.tvBlock);
        initToolbar();
    }

    private void initListeners() {
        toolbar.setNavigationOnClickListener(new BackClickListener());
        send.setOnClickListener(new SendClickListener());
        camera.setOnClickListener(new CameraClickListener());
    }

    private void initToolbar() {
        // initToolbar runs from initViews, so the toolbar exists before initListeners sets its
        // navigation listener and init sets its icon.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onPause() {
        // Each pause releases the presenter and each onResume calls getData again, so every
        // visible period pairs one release with one reload.
        presenter.release();
        super.onPause();
    }

    private void parseIntent() {
        // Without extras nothing is set: userId stays null and communication is never started.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            String name = data.getString(USER_NAME);
            userId = data.getString(USER_ID);
            String roomId = data.getString(ROOM_ID);
            // Records the event name and room id through CommonUtils.setCrashData before the title
            // and presenter are set up.
            CommonUtils.setCrashData(getApplicationContext(), AppSingleton.getInstance().
                    getEventName(), roomId, null);
            if (name != null) {
                getSupportActionBar().setTitle(name);
            }
            // A null or empty user id skips startCommunication, but getData and blockUser still
            // receive that value later.
            if (userId != null && !userId.isEmpty()) {
                presenter.startCommunication(userId, roomId);
            }
        }
    }

    /**
     * Builds the Intent that parseIntent reads; any of the three values may be null.
     */
    public static Intent getIntent(Context context, String userName, String userId, String roomId) {
        Intent intent = new Intent(context, EventMessageViewActivity.class);
        intent.putExtra(USER_NAME, userName);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(ROOM_ID, roomId);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so on first start getData comes after
        // startCommunication; userId is null if the Intent carried none.
        presenter.getData(userId);
    }

    @Override
    public <T extends IMessageView> void updateData(final List<T> data) {
        // A null list is ignored and leaves the adapter unchanged.
        if (data != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateData(data);
                    // Scrolls to the last item so the newest message is in view.
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }
            });
        }
    }

    @Override
    public void updateImages(final List<Uri> imageUris) {
        // A null list leaves the attachment strip unchanged, while an empty list hides it.
        if (imageUris != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (imageUris.isEmpty()) {
                        scrollView.setVisibility(View.GONE);
                    } else {
                        scrollView.setVisibility(View.VISIBLE);
                    }
                    // The strip is rebuilt from scratch on each call, so its views mirror the list
                    // just received rather than adding to it.
                    photosList.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(EventMessageViewActivity.this);
                    try {
                        for (int i = 0; i < imageUris.size(); i++) {
                            View item = inflater.inflate(R.layout.photo_item_layout, null);
                            ImageView imageView = (ImageView) item.findViewById(R.id.photo);
                            View removeItem = item.findViewById(R.id.remove_item);
                            imageView.setImageURI(imageUris.get(i));
                            // Each remove button carries its own Uri so the presenter knows which
                            // attachment to drop.
                            removeItem.setOnClickListener(new RemoveItemClickListener(imageUris.get(i)));
                            photosList.addView(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public Context getAppContext() {
        // Returns the activity itself, so the progress dialog is built with an activity context.
        return this;
    }

    @Override
    public void setBlock(Boolean block) {
        // Blocked hides the message box, shows the blocked notice and hides the Block menu item;
        // unblocked reverses all three. It changes views directly, so it must be called on the
        // main thread.
        if (block) {
            messageBox.setVisibility(View.GONE);
            tvBlock.setVisibility(View.VISIBLE);
            if (this.block != null) {
                this.block.setVisible(false);
            }
        } else {
            messageBox.setVisibility(View.VISIBLE);
            tvBlock.setVisibility(View.GONE);
            if (this.block != null) {
                this.block.setVisible(true);
            }
        }
    }

    private class RemoveItemClickListener implements View.OnClickListener {

        private Uri uri;

        public RemoveItemClickListener(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void onClick(View v) {
            presenter.removeImage(uri);
        }
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    private class CameraClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            checkCameraPermission();
        }
    }

    private class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Trimmed text, possibly empty, is what the presenter receives.
            String msg = message.getText().toString().trim();


            MixpanelAPI mixpanel = MixpanelAPI.getInstance(EventMessageViewActivity.this, getString(R.string.mixpanel_project_token));
            mixpanel.track(getString(R.string.action_taken));
            mixpanel.track(getString(R.string.message_sent));

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(EventMessageViewActivity.this);
            Bundle params = new Bundle();
            params.putString("APP_ID", "YOUR_APP_ID");
            params.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
            mFirebaseAnalytics.logEvent(getString(R.string.action_taken),
                    params);
            mFirebaseAnalytics.logEvent(getString(R.string.message_sent),
                    params);


            // The field is cleared and the photo strip hidden right after sendMessage is called,
            // without waiting for any result.
            presenter.sendMessage(msg);
            message.setText("");
            scrollView.setVisibility(View.GONE);
            hideSofKeyboard();
        }
    }

    private void hideSofKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void checkCameraPermission() {
        // Before API 23, permissions are granted at install time, so the picker opens directly.
        // From API 23 it opens only if CAMERA is already granted; otherwise CAMERA and
        // WRITE_EXTERNAL_STORAGE are requested with code 0, and onRequestPermissionsResult takes
        // over.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            } else {
                // Request code 2001 marks the image pick, whose result reaches the presenter
                // through onActivityResult.
                startActivityForResult(presenter.openImageIntent(), 2001);
            }
        } else {
            startActivityForResult(presenter.openImageIntent(), 2001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 0 matches the request in checkCameraPermission; both grants, camera first and
        // storage second, are needed to open the picker, otherwise nothing happens.
        if (requestCode == 0) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(presenter.openImageIntent(), 2001);
            } else {
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the presenter unchanged, with its request code.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showProgressDialog(final String msg) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Skips the work if the activity was destroyed before the posted task ran, since a
                // dialog cannot be shown for a destroyed activity.
                if (!isDestroyed()) {
                    // An open dialog is reused and only its text changes, so repeated calls never
                    // stack dialogs.
                    if (progressDialog != null ) {
                        progressDialog.setMessage(msg);
                    } else {
                        progressDialog = new ProgressDialog(getAppContext());
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(msg);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    if (progressDialog != null  && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // Clearing the field lets the next showProgressDialog create and show a
                        // fresh dialog.
                        progressDialog = null;
                    }
                }
            }
        });
    }

    @Override
    public void notifyPollQuestionsOfView(HashMap<String, PollQuestion> pollQuestions) {
        // Poll updates from the presenter go straight to the notify methods inherited from
        // AppBaseActivity.
        notifyPollQuestions(pollQuestions);
    }

    @Override
    public void notifyPollAnswersOfView(HashMap<String, PollAnswer> pollAnswers) {
        notifyPollAnswers(pollAnswers);
    }

    @Override
    public void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> pollVotes) {
        notifyPollVotes(pollVotes);
    }
}
