/*
 * Shows one event feed post with its comment thread and a comment box that supports @-mentions of
 * attendees. The activity is the view for an EventPostDetailsPresenter: parseIntent and onResume
 * ask it for data, and it calls back updateHeader, updateComments, updateMentionData and
 * applyColorScheme. The first three of those that touch views (updateHeader, updateComments,
 * applyColorScheme) post their work to the UI thread to bind the header views and the RecyclerView
 * adapter. The event colour received in applyColorScheme is shared by the toolbar, status bar,
 * mention tokens, description links and confirm dialogs. Header actions (like, image, the
 * report/edit/delete/block sheet) and new comments go back through the presenter or
 * FireBaseManager, and a local broadcast receiver registered between onResume and onPause reacts
 * to loyalty-point notifications.
 */
package com.selnovo.activities.events;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.adapters.EventPostDetailsAdapter;
import com.selnovo.adapters.MentionAdapter;
import com.selnovo.dialogs.NotificationAlertDialog;
import com.selnovo.dialogs.OKCancelDialog;
import com.selnovo.listeners.INotificationAlertListener;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Comment;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Post;
import com.selnovo.models.db.UrlPreview;
import com.selnovo.presenters.impl.EventPostDetailsPresenter;
import com.selnovo.presenters.interfaces.IEventPostDetailsPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.ui.NpaLinearLayoutManager;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventPostDetailsActivityView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventPostDetailsActivity extends AppBaseActivity implements INotificationAlertListener, IEventPostDetailsActivityView {

    /**
     * Extra keys written by getIntent and read back by parseIntent; both sides must use these same
     * constants or the post id and preview are lost.
     */
    private static final String POST_ID_KEY = "POST_ID_KEY";
    private static final String PREVIEW_CONTENT = "PREVIEW_CONTENT";
    private static final String TAG = "EventPostDetailsActivit";

    /**
     * Attendees delivered by updateMentionData; besides feeding the mention adapter,
     * AppropriateButtonClickListener searches it to learn whether the post author is an admin, and
     * it stays null until the presenter delivers data.
     */
    private List<Attendee> attendeeList;
    private MentionAdapter mentionAdapter;
    /**
     * Event colour string from applyColorScheme, null until then; used for mention token markup,
     * description link colour and confirm dialogs.
     */
    private String eventcolor;

    /**
     * Maps a mentioned user's id to "@" plus their title; rebuilt by getMentions on every send and
     * handed to presenter.postComment.
     */
    HashMap<String, String> mentionedUsers;

    /**
     * Texts of the coloured spans found in the comment box at send time, reset on every
     * postNewComment call and consumed by getMentions.
     */
    ArrayList<String> mentionTexts;

    /**
     * Latest post from updateHeader, read later by the image and like click listeners.
     */
    private Post post;

    private String postId;
    /**
     * URL preview parsed from the intent JSON; when null, the header never shows the preview
     * block, even for posts flagged as having one.
     */
    private UrlPreview previewContent;
    /**
     * Kept in a field so the Picasso target stays strongly reachable while the preview image
     * loads.
     */
    private Target previewTarget;
    /**
     * Formats the post's creation time as day, short month name and full year for the header.
     */
    private SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyy");

    // Views
    private Toolbar toolbar;
    private RecyclerView listView;
    private TextView done;
    private MultiAutoCompleteTextView newComment;
    private MultiAutoCompleteTextView.Tokenizer tokenizer;
    private EventPostDetailsAdapter adapter;

    private View headerView;
    private HeaderViewHolder holder;

    // Presenters
    private IEventPostDetailsPresenter presenter;

    /**
     * Only notifications whose "type" is "loyalty_points" open an alert; any other type, or a
     * missing type, is ignored. Registered in onResume and unregistered in onPause, so it fires
     * only while the screen is visible.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HashMap<String, String> notification = (HashMap<String, String>) intent.getSerializableExtra("notification");
            String eventId = notification.get("event_id");
            String type = notification.get("type");
            if (type != null) {
                if (type.equals("loyalty_points")) {
                    // The activity passes itself as the listener, so tapping the alert leads to
                    // onNotificationAlertViewClicked.
                    NotificationAlertDialog notificationAlertDialog = new NotificationAlertDialog(EventPostDetailsActivity.this, EventPostDetailsActivity.this, notification, true);
                    notificationAlertDialog.show();
                }
            }
        }
    };

    public EventPostDetailsActivity() {
        // Created in the constructor, before onCreate, so the presenter exists when parseIntent
        // calls getData.
        presenter = new EventPostDetailsPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before views are looked up, listeners need
        // those views, and init ends with parseIntent, which starts loading only after the adapter
        // and comment box are ready for callbacks.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_post_details_activity);

        registerAnalytics();

        initViews();

        initListeners();

        init();
    }

    private void registerAnalytics(){
        // Records one page view in both Mixpanel and Firebase Analytics, tagging the Firebase
        // event with the current event's name.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        mixpanel.track(getString(R.string.page_viewed));

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("APP_ID", "YOUR_APP_ID");
        bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed), bundle);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listView = (RecyclerView) findViewById(R.id.list_view);
        done = (TextView) findViewById(R.id.done);
    }

    private void initListeners() {
        // The toolbar arrow behaves like the system back button; the done button sends the typed
        // comment.
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
        done.setOnClickListener(new PostNewCommentClickListener());
    }

    private void init() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        // Vertical list of comments; the post itself is shown in a separate header view outside
        // this RecyclerView.
        NpaLinearLayoutManager layoutManager = new NpaLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        adapter = new EventPostDetailsAdapter(this);
        listView.setAdapter(adapter);

        initFooterView();

        parseIntent();
    }

    /**
     * Sets up the bottom comment box: mention autocomplete driven by an @-based tokenizer, the
     * send/visibility watchers, and the signed-in user's name with either their avatar or
     * initials.
     */
    private void initFooterView() {
        View footerView = findViewById(R.id.type_comment);

        mentionedUsers = new HashMap<>();
        newComment = (MultiAutoCompleteTextView) footerView.findViewById(R.id.new_comment);
        newComment.setOnEditorActionListener(new NewCommentKeyClickListener());
        newComment.addTextChangedListener(new CommentInputTextChange());

        // With a threshold of 1, suggestions appear once a single character follows the '@'.
        newComment.setThreshold(1);

        newComment.setTokenizer(tokenizer = new MultiAutoCompleteTextView.Tokenizer() {
            // Walks left from the cursor to the nearest '@' and returns the index just after it;
            // with no '@' before the cursor it returns the cursor itself, which yields an empty
            // token. For "hi @jo" with the cursor at 6, i stops at 4 because index 3 is '@', so
            // the token is "jo".
            @Override
            public int findTokenStart(CharSequence charSequence, int cursor) {
                int i = cursor;

                while (i > 0 && charSequence.charAt(i - 1) != '@') {
                    i--;
                }

                if (i < 1 || charSequence.charAt(i - 1) != '@') {
                    return cursor;
                }

                return i;
            }

            // The token ends at the first space at or after the cursor, or at the end of the text
            // when no space follows.
            @Override
            public int findTokenEnd(CharSequence charSequence, int cursor) {
                int i = cursor;
                int len = charSequence.length();
                while (i < len) {
                    if (charSequence.charAt(i) == ' ') {
                        return i;
                    } else {
                        i++;
                    }
                }
                return len;
            }

            // Produces the text that replaces the token. Spanned input gets a trailing space with
            // its spans copied over; plain input becomes "@" plus the name wrapped in a font tag
            // of the event colour. Html.fromHtml turns that tag into a ForegroundColorSpan, which
            // is what postNewComment later collects as a mention.
            @Override
            public CharSequence terminateToken(CharSequence charSequence) {
                int i = charSequence.length();

                while (i > 0 && charSequence.charAt(i - 1) == ' ') {
                    i--;
                }

                if (i > 0 && charSequence.charAt(i - 1) == ' ') {
                    return charSequence;
                } else {
                    if (charSequence instanceof Spanned) {
                        SpannableString sp = new SpannableString(charSequence + " ");
                        TextUtils.copySpansFrom((Spanned) charSequence, 0, charSequence.length(), Object.class, sp, 0);
                        return sp;
                    } else {
                        return Html.fromHtml("<font color=" + eventcolor + ">" + "@" + charSequence + "</font>");
                    }
                }
            }
        });

        // After a suggestion is chosen, the typed '@' and the '@' added by terminateToken sit side
        // by side. For "hi @jo" choosing "John Smith" gives "hi @@John Smith"; the match starts at
        // 5, index 3 holds the typed '@', deleting [3,4) leaves "hi @John Smith" with only the
        // coloured '@', and the cursor moves to the name's end, shifted back by the removed
        // character.
        newComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes the adapter's current filtered suggestions, not the
                    // full attendee list.
                    Attendee att = mentionAdapter.suggestions.get(position);
                    if (newComment.getText().toString().contains("@")) {
                        Matcher m = Pattern.compile(Pattern.quote(att.getTitle())).matcher(newComment.getText());

                        while (m.find()) {
                            if (newComment.getText().charAt(m.start() - 2) == '@') { // drop the '@' two characters before the match
                                newComment.setText(newComment.getText().delete(m.start() - 2, m.start() - 1));
                                newComment.setSelection(m.end() - 1);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        TextView tvUserName = (TextView) footerView.findViewById(R.id.user_full_name);
        tvUserName.setText(AppSingleton.getInstance().getProfile().getFullName());

        TextView userLogoName = (TextView) footerView.findViewById(R.id.logo_placeholder);
        final RelativeLayout userLogoPlaceHolder = (RelativeLayout) footerView.findViewById(R.id.logo_placeholder_bg);
        final ImageView userLogo = (ImageView) footerView.findViewById(R.id.logo_user);
        final String userIcon = AppSingleton.getInstance().getProfile().getSmallIcon();

        // True when the profile has no small icon (null or empty), in which case initials are
        // shown instead of an image.
        if (userIcon != null && userIcon.isEmpty() || userIcon == null) {
            userLogo.setVisibility(View.GONE);
            userLogoPlaceHolder.setVisibility(View.VISIBLE);

            if (AppSingleton.getInstance().getProfile().getFullName() != null) {
                userLogoName.setText(CommonUtils.getShortcutsUserName(AppSingleton.getInstance().getProfile().getFullName()));
            }
        } else {
            userLogo.setVisibility(View.VISIBLE);
            userLogoPlaceHolder.setVisibility(View.GONE);

            // The avatar is loaded with the shared image loader's circular display options.
            HCApplication.getImageLoader().displayImage(userIcon, userLogo, HCApplication.getDisplayImageOptionsCircle());
        }
    }

    @Override
    public void applyColorScheme(final String color) {
        // Runs on the UI thread because it touches the window and views; eventcolor is assigned
        // here first so later tokens and dialogs pick up the colour.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // setting the child adapter event color
                eventcolor = color;
                adapter.setColor(color);

                int parsedColor = CommonUtils.parseColor(color);

                // Colouring the status bar needs API 21 or later; the drawing flag is set and
                // translucency cleared before the colour is applied, otherwise setStatusBarColor
                // has no visible effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // The status bar takes a colour derived from the event colour by CommonUtils
                    // rather than the raw value.
                    window.setStatusBarColor(CommonUtils.getStatusBarColor(parsedColor));
                }

                toolbar.setBackgroundColor(parsedColor);
            }

        });
    }

    @Override
    public void onNotificationAlertViewClicked(HashMap<String, String> data) {
        // Called when the user taps the loyalty alert opened by mMessageReceiver.
        processNotificationData(data);
    }

    /**
     * For a loyalty-points notification, closes this screen with RESULT_OK and the type in the
     * result intent, but only if the event has a page whose meta is "page_loyalty"; otherwise
     * nothing happens. The loop stops at the first such page.
     */
    private void processNotificationData(HashMap<String, String> data) {
        String type = data.get("type");

        if (type.equals("loyalty_points")) {
            List<Page> pages = AppSingleton.getInstance().getPages();
            if (pages != null) {
                for (int i = 0; i < pages.size(); i++) {
                    if (pages.get(i).getPageMeta().equals("page_loyalty")) {
                        Intent intentResult = new Intent();
                        intentResult.putExtra("type", type);
                        setResult(RESULT_OK, intentResult);
                        finish();
                        break;
                    }
                }
            }
        }
    }


    /**
     * The header views are bound once, on the first post delivered, including their click
     * listeners; later updates only rebind the data.
     */
    private void setHeader(final Post postDetails) {
        if (headerView == null) {
            headerView = findViewById(R.id.header);
            holder = initHeaderViews(headerView);
            setDataHeader(holder, postDetails);
            setHeaderListeners(holder);
        } else {
            setDataHeader(holder, postDetails);
        }
    }

    private void setHeaderListeners(HeaderViewHolder holder) {
        holder.likeBtn.setOnClickListener(new LikeClickListener());
        holder.squareImage.setOnClickListener(new SquareClickListener());
        holder.userContent.setOnClickListener(new SquareClickListener());
    }

    private HeaderViewHolder initHeaderViews(View view) {
        return new HeaderViewHolder(view);
    }

    /**
     * A new AppropriateButtonClickListener is attached on every bind so the sheet always acts on
     * the latest post; the preview block needs both the post flag and preview content from the
     * intent.
     */
    private void setDataHeader(HeaderViewHolder holder, final Post postDetails) {
        setImgContentPost(holder, postDetails);
        setUserNamePost(holder, postDetails);
        setDescriptionPost(holder, postDetails);
        holder.appropriateBtn.setOnClickListener(new AppropriateButtonClickListener(postDetails));
        setPostDate(holder, postDetails);

        if (postDetails.isUrl_preview() && previewContent != null) {
            setPreviewData(holder, previewContent);
        } else {
            holder.urlContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the link preview card, hiding title or link rows that are null or empty. The preview
     * image goes to one of two slots: a wide banner or a small logo, chosen after the bitmap is
     * loaded.
     */
    private void setPreviewData(final HeaderViewHolder holder, final UrlPreview preview) {
        if (preview != null) {
            holder.urlContainer.setVisibility(View.VISIBLE);

            if (preview.getTitle() != null && !preview.getTitle().isEmpty()) {
                holder.urlTitle.setVisibility(View.VISIBLE);
                holder.urlTitle.setText(preview.getTitle());
            } else {
                holder.urlTitle.setVisibility(View.GONE);
            }

            if (preview.getLink() != null && !preview.getLink().isEmpty()) {
                holder.urlLink.setVisibility(View.VISIBLE);
                holder.urlLink.setText(preview.getLink());
            } else {
                holder.urlLink.setVisibility(View.GONE);
            }


            if (preview.getImgUrl() != null && !preview.getImgUrl().isEmpty()) {

                Picasso.with(this).load(preview.getImgUrl()).into(previewTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Counts as a banner only when the width exceeds the height by more than
                        // 50 pixels: 600x300 fills urlImg, while 300x280 (300 is not above 330) is
                        // reloaded into urlLogo with the globe placeholder.
                        if (bitmap.getWidth() > bitmap.getHeight() + 50) {
                            holder.urlImg.setVisibility(View.VISIBLE);
                            holder.urlImg.setImageBitmap(bitmap);
                            holder.urlLogo.setVisibility(View.GONE);
                        } else {
                            // The same URL is loaded a second time so Picasso can apply the
                            // placeholder and error drawables to the logo slot.
                            Picasso.with(getApplicationContext()).load(preview.getImgUrl()).placeholder(R.drawable.www_icon).error(R.drawable.www_icon).into(holder.urlLogo);
                            holder.urlImg.setVisibility(View.GONE);
                            holder.urlLogo.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            } else if (preview.getLogo() != null && !preview.getLogo().isEmpty()) {
                holder.urlImg.setVisibility(View.GONE);
                holder.urlLogo.setVisibility(View.VISIBLE);
                Picasso.with(this).load(preview.getLogo()).placeholder(R.drawable.www_icon).error(R.drawable.www_icon).into(holder.urlLogo);
            } else {
                holder.urlLogo.setVisibility(View.GONE);
                holder.urlImg.setVisibility(View.GONE);
            }
        } else {
            holder.urlContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a full-screen, transparent-background action sheet for the post. The author of the
     * post sees edit and delete; anyone else sees flag, plus block unless the author is an admin.
     * When the signed-in user id is null the buttons keep their layout visibility.
     */
    private void showInapropriateDialog(final Post post, final boolean isAdmin) {
        // Stamps the activity's post id onto the post, because the delete and edit actions read it
        // from the post object.
        post.setPost_id(postId);

        final Dialog inapropriate = new Dialog(EventPostDetailsActivity.this,
                R.style.InapropriateDialogTheme);
        inapropriate.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        inapropriate.getWindow().setBackgroundDrawable(colorDrawable);

        inapropriate.setContentView(R.layout.inapropriate_sheet);

        Display display = getWindowManager().getDefaultDisplay();

        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        // Sized to the full display so the sheet covers the screen.
        inapropriate.getWindow().setLayout(width, height);
        inapropriate.show();

        final HCTextView flagBtn = (HCTextView) inapropriate.findViewById(R.id.btn_flag);
        final HCTextView editBtn = (HCTextView) inapropriate.findViewById(R.id.btn_edit);
        final HCTextView deleteBtn = (HCTextView) inapropriate.findViewById(R.id.btn_delete);
        final HCTextView cancelBtn = (HCTextView) inapropriate.findViewById(R.id.btn_cancel);
        final HCTextView blockBtn = (HCTextView) inapropriate.findViewById(R.id.btn_block);

        // Buttons take the current event's colour scheme when one is set; otherwise the layout
        // colours stay.
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            String colourScheme = AppSingleton.getInstance().getCurrentEvent().getColourScheme();

            if (colourScheme != null) {
                int colour = CommonUtils.parseColor(colourScheme);

                flagBtn.setTextColor(colour);
                editBtn.setTextColor(colour);
                deleteBtn.setTextColor(colour);
                cancelBtn.setTextColor(colour);
                blockBtn.setTextColor(colour);
            }
        }

        if (post != null && AppSingleton.getInstance().getProfile().getUserId() != null) {
            if (post.getUser_id().equals(AppSingleton.getInstance().getProfile().getUserId())) {
                editBtn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);
                flagBtn.setVisibility(View.GONE);
                blockBtn.setVisibility(View.GONE);
            } else {
                editBtn.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                flagBtn.setVisibility(View.VISIBLE);

                if (isAdmin) {
                    blockBtn.setVisibility(View.GONE);
                } else {
                    blockBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inapropriate.dismiss();
                // Opens the post editor in edit mode with this post and closes the details screen,
                // so returning from the editor does not land back on the stale post.
                Intent intent = EventNewPostActivity.getIntent(EventPostDetailsActivity.this, true, post);
                startActivity(intent);
                finish();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inapropriate.dismiss();
                // The screen closes only after the delete completes; on error the callback does
                // nothing and the screen stays open.
                FireBaseManager.getInstance().deletePost(post.getPost_id(), new FireBaseManager.OnCompletionListener() {
                    @Override
                    public void onComplete() {
                        finish();
                    }

                    @Override
                    public void onError(final String errorCode, String comingFromFunc) {

                    }
                });
            }
        });

        flagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inapropriate.dismiss();
                // A post that already carries complaints gets an "already sent" message instead of
                // a new complaint; otherwise the complaint is filed only after the OK/Cancel
                // confirmation.
                if (post.getComplaints().size() > 0) {
                    showComplaintConfirmDialog(HCApplication.mApplicationContext.getString(R.string.error), HCApplication.mApplicationContext.getString(R.string.complaint_sent));
                } else {
                    final OKCancelDialog okCancelDialog = new OKCancelDialog(EventPostDetailsActivity.this, getString(R.string.alret), getString(R.string.complaint_confirm_message), eventcolor);
                    okCancelDialog.setCancelable(false);
                    okCancelDialog.setCanceledOnTouchOutside(false);

                    okCancelDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            okCancelDialog.dismiss();
                            // The presenter reports success through showSuccessReport.
                            presenter.complaintAction(post);
                        }
                    });

                    okCancelDialog.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            okCancelDialog.dismiss();
                        }
                    });

                    okCancelDialog.show();
                }
            }
        });

        blockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inapropriate.dismiss();
                // Blocking also requires confirmation; on success the presenter calls
                // showSuccessBlock, which closes the screen.
                final OKCancelDialog okCancelDialog = new OKCancelDialog(EventPostDetailsActivity.this, getString(R.string.alret), getString(R.string.block_user_message), eventcolor);
                okCancelDialog.setCancelable(false);
                okCancelDialog.setCanceledOnTouchOutside(false);

                okCancelDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        okCancelDialog.dismiss();
                        // Skipped when the post has no author id, so no block request is made.
                        if (post != null && post.getUser_id() != null) {
                            presenter.blockUser(post.getUser_id());
                        }
                    }
                });

                okCancelDialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        okCancelDialog.dismiss();
                    }
                });

                okCancelDialog.show();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inapropriate.dismiss();
            }
        });
    }

    /**
     * Full-screen message dialog with a title, a message and a single OK button that only
     * dismisses it; used for both the "already reported" and the "report added" messages.
     */
    private void showComplaintConfirmDialog(String title, String message) {
        final Dialog complaintConfirmDialog = new Dialog(EventPostDetailsActivity.this,
                R.style.ComplaintConfirmDialogTheme);
        complaintConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        complaintConfirmDialog.getWindow().setBackgroundDrawable(colorDrawable);

        complaintConfirmDialog.setContentView(R.layout.complaint_confirm_alert_layout);

        Display display = getWindowManager().getDefaultDisplay();

        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        complaintConfirmDialog.getWindow().setLayout(width, height);
        complaintConfirmDialog.show();

        final HCTextView titleTextView = (HCTextView) complaintConfirmDialog.findViewById(R.id.txt_title);
        final HCTextView messageTextView = (HCTextView) complaintConfirmDialog.findViewById(R.id.txt_message);
        final HCTextView okTextView = (HCTextView) complaintConfirmDialog.findViewById(R.id.btn_ok);

        titleTextView.setText(title);
        messageTextView.setText(message);

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complaintConfirmDialog.dismiss();
            }
        });
    }

    /**
     * Holds the header's views, looked up once in setHeader and reused on every later rebind.
     */
    private static final class HeaderViewHolder {

        private ImageView squareImage;
        private View lastComment;
        private TextView userLogoName;
        private View userLogoPlaceHolder;
        private View appropriateBtn;
        private ImageView userLogo;
        private ImageView userContent;
        private TextView userFullName;
        private TextView postDate;
        private TextView postDescription;
        private ImageView ivComment;
        private ImageView likeBtn;
        private LinearLayout urlContainer;
        private ImageView urlImg;
        private ImageView urlLogo;
        private TextView urlTitle;
        private TextView urlLink;
        private ProgressBar progressBar;

        public HeaderViewHolder(View view) {
            squareImage = (ImageView) view.findViewById(R.id.square_image_post);
            lastComment = view.findViewById(R.id.last_comment);
            userLogoName = (TextView) view.findViewById(R.id.logo_placeholder);
            userLogoPlaceHolder = view.findViewById(R.id.logo_placeholder_bg);
            appropriateBtn = view.findViewById(R.id.btn_inappropriate);
            userLogo = (ImageView) view.findViewById(R.id.logo_user);
            userContent = (ImageView) view.findViewById(R.id.post_content);
            userFullName = (TextView) view.findViewById(R.id.user_full_name);
            postDate = (TextView) view.findViewById(R.id.post_date);
            postDescription = (TextView) view.findViewById(R.id.description);
            ivComment = (ImageView) view.findViewById(R.id.comment_img);
            likeBtn = (ImageView) view.findViewById(R.id.like_img);
            urlContainer = (LinearLayout) view.findViewById(R.id.urlContainer);
            urlImg = (ImageView) view.findViewById(R.id.urlImg);
            urlLogo = (ImageView) view.findViewById(R.id.urlLogo);
            urlTitle = (TextView) view.findViewById(R.id.urlTitle);
            urlLink = (TextView) view.findViewById(R.id.urlLink);
            // The last-comment preview is always hidden in the header, since the comments list
            // follows below it.
            lastComment.setVisibility(View.GONE);

            // The image spinner uses a dark grey DoubleBounce drawable and stays hidden until a
            // post picture starts loading.
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            DoubleBounce doubleBounce = new DoubleBounce();
            doubleBounce.setBounds(0, 0, 100, 100);
            doubleBounce.setColor(Color.DKGRAY);
            progressBar.setIndeterminateDrawable(doubleBounce);
            progressBar.setVisibility(View.GONE);

            // Needed for the ClickableSpan mentions set in setDescriptionPost to react to taps.
            postDescription.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Binds the author avatar (or initials when the avatar URL is null or empty) and the post's
     * first picture. The square image is always hidden, so pictures appear only in userContent.
     */
    private void setImgContentPost(final HeaderViewHolder holder, Post postDetails) {
        String userIcon = postDetails.getAvatar_small();

        holder.squareImage.setVisibility(View.GONE);

        if (userIcon != null && userIcon.isEmpty() || userIcon == null) {
            holder.userLogo.setVisibility(View.GONE);
            holder.userLogoPlaceHolder.setVisibility(View.VISIBLE);

            if (postDetails.getFull_name() != null) {
                holder.userLogoName.setText(CommonUtils.getShortcutsUserName(postDetails.getFull_name()));
            }

        } else {
            holder.userLogo.setVisibility(View.VISIBLE);
            holder.userLogoPlaceHolder.setVisibility(View.GONE);
            HCApplication.getImageLoader().displayImage(userIcon, holder.userLogo, HCApplication.getDisplayImageOptionsCircle());
        }

        //If exists post pictures
        if ((postDetails.getPictures() != null) && (!postDetails.getPictures().isEmpty())) {
            holder.userContent.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);

            // The picture is requested twice on the same view; the second request, with the feed
            // options, carries the listener that hides the spinner once loading finishes, fails or
            // is cancelled.
            HCApplication.getImageLoader().displayImage(postDetails.getPictures().get(0).getPictureUrl(), holder.userContent, HCApplication.getDisplayImageOption());

            HCApplication.getImageLoader().displayImage(postDetails.getPictures().get(0).getPictureUrl(), holder.userContent, HCApplication.getFeedImageOption(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });


        }
    }

    /**
     * Tolerates a null post, unlike the other binders, leaving the previous name in place.
     */
    private void setUserNamePost(final HeaderViewHolder holder, Post postDetails) {
        if (postDetails != null) {
            holder.userFullName.setText(postDetails.getFull_name());
        }
    }

    private void setDescriptionPost(HeaderViewHolder holder, Post postDetails) {
        if (postDetails.getText() != null && !postDetails.getText().isEmpty()) {
            if ((postDetails.getMentions() != null) && (!postDetails.getMentions().isEmpty())) {

                // Maps each mentioned user id to the "start:end" range of that mention's first
                // occurrence in the stripped text. Because the key is the user id, a user
                // mentioned twice gets a link only once.
                HashMap<String, String> userIds = new HashMap<>();

                for (int i = 0; i < postDetails.getMentions().size(); i++) {
                    if (postDetails.getText().contains(postDetails.getMentions().get(i).getMentionText())) {
                        Matcher m = Pattern.compile(Pattern.quote(postDetails.getMentions().get(i).getMentionText()))
                                .matcher(postDetails.getText().replaceAll("https://|http://", "").replaceAll("Www\\.|www\\.", ""));

                        if (m.find()) {
                            userIds.put(postDetails.getMentions().get(i).getUserId(), m.start() + ":" + m.end());
                        }
                    }
                }

                SpannableString textSpannable = new SpannableString(postDetails.getText().replaceAll("https://|http://", "").replaceAll("Www\\.|www\\.", ""));

                for (final String userId : userIds.keySet()) {
                    String[] array = userIds.get(userId).split(":");

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = EventAttendeeProfileActivity.getIntent(getApplicationContext(), userId);
                            startActivity(intent);
                        }
                    };

                    // Each span covers exactly the recorded mention range and opens that user's
                    // profile when tapped.
                    textSpannable.setSpan(clickableSpan, Integer.parseInt(array[0]), Integer.parseInt(array[1]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.postDescription.setText(textSpannable);
            } else {
                holder.postDescription.setText(postDetails.getText().replaceAll("https://|http://", "").replaceAll("Www\\.|www\\.", ""));
            }

            // Short text (under 90 characters) on a post without pictures is shown large and light
            // at 20sp, unless a preview card accompanies it; every other case uses the regular
            // font at 14sp.
            if (postDetails.getPictures().isEmpty() && postDetails.getText().length() < 90) {
                if (postDetails.isUrl_preview() && previewContent != null) {
                    Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.roboto_regular));
                    holder.postDescription.setTypeface(tf);
                    holder.postDescription.setTextSize(14);
                } else {
                    Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.roboto_light));
                    holder.postDescription.setTypeface(tf);
                    holder.postDescription.setTextSize(20);
                }
            } else {
                Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.roboto_regular));
                holder.postDescription.setTypeface(tf);
                holder.postDescription.setTextSize(14);
            }

            // Links take the event colour once it is known; before applyColorScheme runs they keep
            // the default link colour.
            if (eventcolor != null) {
                holder.postDescription.setLinkTextColor(Color.parseColor(eventcolor));
            }

            // The description is hidden only when a preview card is shown and the whole trimmed
            // text is exactly one link, because the card already presents it; any extra text,
            // several links or no links keep it visible.
            if (postDetails.isUrl_preview() && previewContent == null) {
                holder.postDescription.setVisibility(View.VISIBLE);
            } else if (postDetails.isUrl_preview() && previewContent != null) {
                if (previewContent.getLink() != null) {
                    // Links are searched in the original text, not the stripped one, so the
                    // comparison with the trimmed text is like for like.
                    ArrayList<String> links = pullLinks(postDetails.getText());
                    if (links.size() > 1) {
                        holder.postDescription.setVisibility(View.VISIBLE);
                    } else if (links.size() == 1) {
                        String str = links.get(0);
                        if (str.equals(postDetails.getText().trim()) && postDetails.isUrl_preview()) {
                            holder.postDescription.setVisibility(View.GONE);
                        } else {
                            holder.postDescription.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.postDescription.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.postDescription.setVisibility(View.VISIBLE);
            }
        } else {
            holder.postDescription.setVisibility(View.GONE);
        }
    }

    private void setPostDate(final HeaderViewHolder holder, Post postDetails) {
        // The creation time is interpreted as milliseconds since the epoch.
        holder.postDate.setText(targetFormat.format(new Date(postDetails.getCreated_at())));
    }

    /**
     * Reads the post id and the optional preview JSON (deserialised with Gson into UrlPreview),
     * records them as crash context, and starts loading when a post id is present.
     */
    private void parseIntent() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            postId = extras.getString(POST_ID_KEY);

            if (extras.getString(PREVIEW_CONTENT) != null && !extras.getString(PREVIEW_CONTENT).isEmpty()) {
                String previewJson = extras.getString(PREVIEW_CONTENT);
                previewContent = (new Gson()).fromJson(previewJson, UrlPreview.class);
            }

            CommonUtils.setCrashData(getApplicationContext(), AppSingleton.getInstance().getEventName(), postId, null);

            if (postId != null) {
                presenter.getData(postId);
            }
        }
    }

    /**
     * Builds the intent that opens this screen; previewJson may be null or empty, in which case no
     * preview card is shown.
     */
    public static Intent getIntent(Context context, String postId, String previewJson) {
        Intent result = new Intent(context, EventPostDetailsActivity.class);

        result.putExtra(POST_ID_KEY, postId);
        result.putExtra(PREVIEW_CONTENT, previewJson);

        return result;
    }

    @Override
    public void updateHeader(final Post postDetails) {
        if (postDetails != null) {
            // The post is stored immediately, before the UI post runs, so click listeners reading
            // this field see the new post.
            post = postDetails;
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    setHeader(postDetails);
                }
            });
        }
    }

    /**
     * Replaces the adapter's comments on the UI thread and scrolls to the newest comment, which
     * sits last; an empty list is shown without scrolling and a null list is ignored.
     */
    @Override
    public void updateComments(final List<Comment> comments) {
        if (comments != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateData(comments);
                    if (!comments.isEmpty()) {
                        listView.smoothScrollToPosition(comments.size() - 1);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens only for local broadcasts with the "notification" action.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("notification"));

        // Data is requested on every resume as well as in parseIntent, so returning to the screen
        // reloads the post and comments.
        presenter.getData(postId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        // Pairs with the getData call in onResume; the presenter is released whenever the screen
        // leaves the foreground.
        presenter.release();
    }

    /**
     * Sends the typed comment with its mentions. Returns true when there was text, so the keyboard
     * action is consumed, and false for an empty box; failures inside are logged and the call
     * still returns true.
     */
    private boolean postNewComment() {
        String commentText = newComment.getText().toString();

        if ((commentText != null) && (!commentText.isEmpty())) {
            try {
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
                mixpanel.track(getString(R.string.action_taken));
                mixpanel.track(getString(R.string.post_commented));

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                mFirebaseAnalytics.logEvent(getString(R.string.action_taken), null);
                mFirebaseAnalytics.logEvent(getString(R.string.post_commented), null);

                mentionTexts = new ArrayList<>();

                // Each mention inserted through the tokenizer carries a ForegroundColorSpan, so
                // the text under these spans is the set of mentions; typed names that were never
                // picked from the list are not included.
                ForegroundColorSpan[] spans = newComment.getText().getSpans(0, newComment.getText().length(), ForegroundColorSpan.class);

                for (ForegroundColorSpan span : spans) {
                    int start = newComment.getText().getSpanStart(span);
                    int end = newComment.getText().getSpanEnd(span);

                    CharSequence mentionText = newComment.getText().subSequence(start, end);
                    mentionTexts.add(mentionText.toString());
                }

                // Must run after mentionTexts is filled, since getMentions matches attendees
                // against it.
                getMentions();

                presenter.postComment(commentText, mentionedUsers);
                // The box is cleared after a 2-second delay rather than at once.
                UIThread.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        newComment.setText("");
                    }
                }, 2000);
                CommonUtils.hideKeyboard(this, newComment);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("event_feed_exception", String.valueOf(ex.getMessage()));
            }

            return true;
        }

        return false;
    }

    /**
     * Called by the presenter with the event's attendees; each call replaces the suggestion
     * adapter and the list used for the admin lookup.
     */
    @Override
    public void updateMentionData(List<Attendee> data) {
        this.attendeeList = data;

        mentionAdapter = new MentionAdapter(getApplicationContext(), data);
        newComment.setAdapter(mentionAdapter);
    }

    @Override
    public void showSuccessReport() {
        // Shown after presenter.complaintAction succeeds.
        showComplaintConfirmDialog(HCApplication.mApplicationContext.getString(R.string.success), HCApplication.mApplicationContext.getString(R.string.complaint_added));
    }

    @Override
    public void showSuccessBlock() {
        finish();
    }

    /**
     * Returns every URL-like substring of the text: optional scheme, optional user info, a domain,
     * IP-style number, localhost or encoded host, optional port and path. A match wrapped in
     * parentheses is unwrapped before being added; setDescriptionPost uses only the number of
     * matches and the single link's text.
     */
    private ArrayList pullLinks(String text) {
        ArrayList links = new ArrayList();

        String regex = "((((f|ht)tps?:)?//)?([a-zA-Z0-9!#$%&'*+-/=?^_`{|}~]+(:[^ @:]+)?@)?((([a-zA-Z0-9\\-]{1,255}|xn--[a-zA-Z0-9\\-]+)\\.)+(xn--[a-zA-Z0-9\\-]+|[a-zA-Z]{2,6}|\\d{1,3})|localhost|(%[0-9a-fA-F]{2})+|[0-9]+)(:[0-9]{1,5})?([/\\?][^ \\s/]*)*)";

        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL)
                .matcher(text);
        while (m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links.add(urlStr);
        }

        return links;
    }

    public void getMentions() {
        mentionedUsers = new HashMap<>();
        if (mentionAdapter == null) {
            return;
        }
        for (int i = 0; i < mentionAdapter.attendees.size(); i++) {
            Attendee attendee = mentionAdapter.attendees.get(i);

            for (int j = 0; j < mentionTexts.size(); j++) {
                if (attendee.getTitle().equals(mentionTexts.get(j).replace("@", ""))) {
                    mentionedUsers.put(attendee.getUserId(), "@" + attendee.getTitle());
                }
            }
        }
    }

    private class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Captures the post at bind time; on click it finds the post author in attendeeList to learn
     * whether they are an admin, treating a missing list or an absent author as not admin.
     */
    private class AppropriateButtonClickListener implements View.OnClickListener {
        private Post post;

        public AppropriateButtonClickListener(Post post) {
            this.post = post;
        }

        @Override
        public void onClick(View v) {
            boolean isAdmin = false;

            if (attendeeList != null) {
                for (int i = 0; i < attendeeList.size(); i++) {
                    if (attendeeList.get(i).getUserId().equals(post.getUser_id())) {
                        isAdmin = attendeeList.get(i).isAdmin();
                        break;
                    }
                }
            }

            showInapropriateDialog(post, isAdmin);
        }
    }

    /**
     * Opens the full-screen image view with the post's first picture; attached to both the square
     * image and the content image.
     */
    private class SquareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(EventPostDetailsActivity.this, EventPostImageActivity.class);
            intent.putExtra("Image", post.getPictures().get(0).getPictureUrl());
            startActivity(intent);
        }
    }

    private class LikeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(EventPostDetailsActivity.this, getString(R.string.mixpanel_project_token));
            mixpanel.track(getString(R.string.action_taken));
            mixpanel.track(getString(R.string.post_liked));

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(EventPostDetailsActivity.this);
            mFirebaseAnalytics.logEvent(getString(R.string.action_taken), null);
            mFirebaseAnalytics.logEvent(getString(R.string.post_liked), null);
            // The presenter receives no arguments, so it acts on the post it loaded itself.
            presenter.likeAction();
        }
    }

    private class CommentInputTextChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Shows the send button only when the text has non-blank content, and moves the mention
         * dropdown up to sit under the line holding the cursor.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                if (s.toString().trim().isEmpty()) {
                    done.setVisibility(View.GONE);
                } else {
                    done.setVisibility(View.VISIBLE);
                }

                Layout layout = newComment.getLayout();
                if (layout != null) {
                    int pos = newComment.getSelectionStart();
                    int line = layout.getLineForOffset(pos);
                    int lineBaseline = layout.getLineBaseline(line);
                    int fieldHeight = newComment.getHeight();

                    // The dropdown is anchored below the field, so baseline minus height lifts it
                    // to just under the current line. In a 300px-tall box with the cursor on a
                    // line whose baseline is 40, the offset is -260.
                    newComment.setDropDownVerticalOffset(lineBaseline - fieldHeight);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Only the keyboard's Done action sends; other actions are left for the system to handle.
     */
    private class NewCommentKeyClickListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                return postNewComment();
            } else {
                return false;
            }
        }
    }

    /**
     * The visible send button; its result is ignored since it only appears when there is text.
     */
    private class PostNewCommentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            postNewComment();
        }
    }
}
