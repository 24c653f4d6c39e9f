/*
 * Screen for writing a new event feed post or editing an existing one, with free text, @mentions
 * chosen from an attendee dropdown, one attached image or video, an optional web link preview and
 * toggles for social sharing. The presenter supplies attendee data, colours and picked media
 * through the view callbacks. postNewFeed starts a send: images go to S3 through one s3Upload task
 * each, a video goes to Firebase Storage, and both routes end in uploadPosts, which builds a Post
 * and pushes it to the feed. The pictures and photos lists are shared between postNewFeed and the
 * upload listeners, which compare their sizes to decide when every image is done. Edit mode and
 * the edited post come from the launching intent, read once in onCreate, and decide both what is
 * shown and which Post fields are carried over. On success the mentions are gathered from coloured
 * spans in the text and pushed with the new post id before the screen closes; on failure a toast
 * appears and the screen stays open.
 */
package com.selnovo.activities.events;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.adapters.MentionAdapter;
import com.selnovo.linkPreview.LinkPreviewCallback;
import com.selnovo.linkPreview.SourceContent;
import com.selnovo.linkPreview.TextCrawler;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.managers.social.SocialManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Filter;
import com.selnovo.models.db.Picture;
import com.selnovo.models.db.Post;
import com.selnovo.models.db.PostVideo;
import com.selnovo.models.net.Profile;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.EventNewPostPresenter;
import com.selnovo.presenters.interfaces.IEventNewPostPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.ui.MyMovementMethod;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventNewPostView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventNewPostActivity extends AppBaseActivity implements IEventNewPostView {
    /**
     * Log tag for the send success and failure messages and for the S3 upload trace.
     */
    private static final String TAG = "EventNewPost";
    public static EventNewPostActivity sharedInstance = null;
    /**
     * Maps each mentioned attendee's user id to "@" plus their title. getMentions fills it just
     * before the screen closes, and it is pushed with the post id. A user mentioned twice keeps
     * one entry because the id is the key.
     */
    HashMap<String, String> mentionedUsers;
    /**
     * True when the last choice in the media chooser was Video. It picks which picker opens after
     * permissions are granted, and it is passed to the presenter when the post is sent.
     */
    boolean isVideo;
    /**
     * Texts of every coloured span in the editor at send time. successfulSendPost builds it and
     * getMentions matches it against attendee titles; it is null until then.
     */
    ArrayList<String> mentionTexts;
    MentionAdapter mentionAdapter;
    String previewUrl;
    public TextView txtpost;
    /**
     * Raw colour string from the last applyColorScheme call, written into the font tag that
     * terminateToken builds; it is null before that call.
     */
    String eventColor;
    private HCTextView urlLink, urlTitle;
    private TextCrawler textCrawler;
    private ProgressBar progress_bar;
    private RelativeLayout urlContainer;
    private ImageView urlLogo;
    private Toolbar toolbar;
    private LinearLayout photosList;
    private MultiAutoCompleteTextView newPost;
    private ImageView removePreview;
    private TwitterAuthClient twitterAuthClient;
    private ImageView camera, facebook, twitter, linkedInButton;
    private ProgressDialog dialog;
    /**
     * Post being edited, read from the intent only when isEditable is true. Edit-mode code
     * dereferences it, so it has to be present whenever isEditable is set.
     */
    private Post post;
    /**
     * Edit-mode flag from the intent. It selects the dialog wording, whether the old post's
     * pictures, ids and counters are reused, and whether the send is classed as video.
     */
    private boolean isEditable;
    // pictures that are already uploaded to S3
    private List<Picture> pictures = new ArrayList<>();
    /**
     * Local URIs of the images being sent. postNewFeed refills it with only the files that exist,
     * and each finished S3 upload compares pictures against its size to know when all images are
     * uploaded.
     */
    private List<Uri> photos = new ArrayList<>();
    /**
     * Created at the end of onCreate and used by every s3Upload task to move its file to the
     * bucket.
     */
    private TransferUtility transferUtility;
    /**
     * Copied into the built Post as its URL preview flag; only the remove-preview button clears
     * it.
     */
    boolean showUrlPreview = true;
    /**
     * Receives the crawler's result for the URL typed in the editor. onPre shows the spinner, and
     * onPos hides it and then fills or hides the preview card.
     */
    private LinkPreviewCallback callback = new LinkPreviewCallback() {

        @Override
        public void onPre() {
            progress_bar.setVisibility(View.VISIBLE);
        }

        // A null result or an empty final URL hides the whole card. Otherwise the title and the
        // canonical URL are each shown only when non-empty, so a page without a title still shows
        // its link.
        @Override
        public void onPos(final SourceContent sourceContent, boolean isNull, int count) {
            progress_bar.setVisibility(View.GONE);

            //If Preview thumbnail found
            if (isNull || sourceContent.getFinalUrl().equals("")) {
                //No data found
                urlContainer.setVisibility(View.GONE);
                removePreview.setVisibility(View.GONE);

            } else {//Data found
                urlContainer.setVisibility(View.VISIBLE);
                removePreview.setVisibility(View.VISIBLE);

                //If title is available
                if (sourceContent.getTitle() != null && !sourceContent.getTitle().isEmpty()) {
                    urlTitle.setVisibility(View.VISIBLE);
                    urlTitle.setText(sourceContent.getTitle());
                } else {
                    urlTitle.setVisibility(View.GONE);
                }

                //If canonical URL is available
                if (sourceContent.getCannonicalUrl() != null &&
                        !sourceContent.getCannonicalUrl().isEmpty()) {
                    urlLink.setVisibility(View.VISIBLE);
                    urlLink.setText(sourceContent.getCannonicalUrl());
                } else {
                    urlLink.setVisibility(View.GONE);
                }

                // The thumbnail falls back from the page image to the favicon, and the logo view
                // is hidden when neither is present. Picasso shows the web icon both while loading
                // and on failure.
                if (sourceContent.getImages() != null && !sourceContent.getImages().isEmpty()) {

                    urlLogo.setVisibility(View.VISIBLE);
                    //display image thumbnail of the web url preview
                    Picasso.with(getApplicationContext()).load(sourceContent.getImages())
                            .placeholder(R.drawable.www_icon)
                            .error(R.drawable.www_icon)
                            .into(urlLogo);

                } else if (sourceContent.getFavicon() != null &&
                        !sourceContent.getFavicon().isEmpty()) {
                    urlLogo.setVisibility(View.VISIBLE);
                    Picasso.with(getApplicationContext()).load(sourceContent.getFavicon())
                            .error(R.drawable.www_icon)
                            .placeholder(R.drawable.www_icon)
                            .into(urlLogo);
                } else {
                    urlLogo.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Built during field initialisation with this activity as both view and context; media
     * picking, validation and Twitter posting go through it.
     */
    private IEventNewPostPresenter presenter = new EventNewPostPresenter(this, this);

    /**
     * The extras written here, the isEditable flag and the serialisable Post, are the keys
     * parseIntent reads back, so renaming one means renaming the other.
     */
    public static Intent getIntent(Context ctx, boolean isEditable, Post post) {
        Intent intent = new Intent(ctx, EventNewPostActivity.class);
        intent.putExtra("isEditable", isEditable);
        intent.putExtra("Post", post);
        return intent;
    }

    /**
     * Order matters here. Views are bound before listeners and the toolbar icon are set, and
     * parseIntent needs the bound editor and photo list to show the edited post. The S3 client is
     * built last, before any send can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);

        // log views to mixpanel
        registerAnalytics();

        initViews();
        initListeners();
        init();
        parseIntent();


        // The credentials come from string resources. Both timeouts are in milliseconds, so 60000
        // gives each connection and socket read one minute.
        BasicAWSCredentials awsCredentials = new BasicAWSCredentials(
                getString(R.string.aws_access_key),
                getString(R.string.aws_secret_key));
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setConnectionTimeout(60000);
        configuration.setSocketTimeout(60000);
        AmazonS3Client s3 = new AmazonS3Client(awsCredentials, configuration);
        // The endpoint comes from a system property when it is set and otherwise from the regional
        // default. s3Upload reads the same property with the same default to build the public file
        // link, so the two have to stay in step.
        s3.setEndpoint(System.getProperty("selnovo.s3.url", "https://s3-eu-west-1.amazonaws.com"));
        transferUtility = new TransferUtility(s3, this);
    }

    /**
     * Get the extras that we receive when we overwrite the new post
     */
    private void parseIntent() {
        // Without extras the screen stays in new-post mode. For an edited post only the first
        // picture is shown, or failing that the first video's preview image, since the screen
        // holds one attachment. The cursor is then placed after the last character.
        if (getIntent().getExtras() != null) {
            isEditable = getIntent().getBooleanExtra("isEditable", false);
            if (isEditable) {
                post = (Post) getIntent().getSerializableExtra("Post");
                if (post != null) {
                    // Showing the attachment through addImage also hides the link preview card and
                    // lets the old attachment be removed.
                    if (post.getPictures() != null && post.getPictures().size() > 0)
                        addImage(Uri.parse(post.getPictures().get(0).getPictureUrl()));
                    else if (post.getVideos() != null && post.getVideos().size() > 0)
                        addImage(Uri.parse(post.getVideos().get(0).getPreviewImageUrl()));
                    newPost.setText(post.getText());
                    newPost.setSelection(post.getText().length());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // The presenter is resumed before the framework call. onPause does the reverse: it stops
        // the crawler and pauses the presenter before super.
        presenter.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (textCrawler != null)
            textCrawler.cancel();
        presenter.onPause();
        super.onPause();
    }

    /**
     * Log to mixpanel the activity view
     */
    private void registerAnalytics() {
        // Records the page view once per creation: to Mixpanel by name, and to Firebase Analytics
        // with the event name from the app singleton as a parameter.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        mixpanel.track(getString(R.string.page_viewed));

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("APP_ID", "APP_ID_PLACEHOLDER");
        params.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed), params);
    }

    /**
     * Initiate the views
     */
    private void initViews() {
        // Also creates the link crawler, turns on web-URL autolinking with a custom movement
        // method, and installs the @-mention tokenizer. The mention map is created here, so it
        // exists before any send.
        initToolbar();
        photosList = (LinearLayout) findViewById(R.id.photos_list);
        txtpost = (TextView) findViewById(R.id.post);
        newPost = (MultiAutoCompleteTextView) findViewById(R.id.new_post);
        camera = (ImageView) findViewById(R.id.camera);
        facebook = (ImageView) findViewById(R.id.facebook);
        twitter = (ImageView) findViewById(R.id.twitter);
        linkedInButton = (ImageView) findViewById(R.id.in);
        camera = (ImageView) findViewById(R.id.camera);
        removePreview = (ImageView) findViewById(R.id.remove_item);
        urlContainer = (RelativeLayout) findViewById(R.id.urlContainer);
        urlLink = (HCTextView) findViewById(R.id.urlLink);
        urlTitle = (HCTextView) findViewById(R.id.urlTitle);
        urlLogo = (ImageView) findViewById(R.id.urlLogo);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        textCrawler = new TextCrawler();
        newPost.setAutoLinkMask(Linkify.WEB_URLS);
        newPost.setMovementMethod(MyMovementMethod.getInstance());
        Linkify.addLinks(newPost, Linkify.WEB_URLS);
        mentionedUsers = new HashMap<>();

        // A threshold of one opens the mention dropdown after a single typed character of a token.
        newPost.setThreshold(1);
        // The tokenizer decides which text the dropdown filters on and replaces: a token runs from
        // just after an '@' up to the next space.
        newPost.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {

            // Walks left from the cursor to the nearest '@' and returns the index just after it,
            // or the cursor itself when there is none. For "hi @jo" with the cursor at 6, the walk
            // stops at 4 because the character at 3 is '@', so "jo" is the token.
            public int findTokenStart(CharSequence text, int cursor) {

                int i = cursor;

                while (i > 0 && text.charAt(i - 1) != '@') {
                    i--;
                }
                //Check if token really started with @
                if (i < 1 || text.charAt(i - 1) != '@') {
                    return cursor;
                }

                return i;
            }

            // The token ends at the first space at or after the cursor, or else at the end of the
            // text. For "ab cd" from cursor 0 it returns 2.
            public int findTokenEnd(CharSequence text, int cursor) {
                int i = cursor;
                int len = text.length();

                while (i < len) {
                    if (text.charAt(i) == ' ') {
                        return i;
                    } else {

                        i++;

                    }
                }

                return len;
            }

            // Trailing spaces are skipped first. A Spanned choice gets one space appended, with
            // its spans copied across. A plain choice is wrapped in a font tag using the event
            // colour, with an '@' before it, and that colour span is what successfulSendPost later
            // reads back as a mention.
            public CharSequence terminateToken(CharSequence text) {
                int i = text.length();

                while (i > 0 && text.charAt(i - 1) == ' ') {
                    i--;
                }

                if (i > 0 && text.charAt(i - 1) == ' ') {
                    return text;
                } else {
                    if (text instanceof Spanned) {
                        SpannableString sp = new SpannableString(text + " ");
                        TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                                Object.class, sp, 0);
                        return sp;
                    } else {
                        return Html.fromHtml("<font color=" + eventColor + ">@" + text + "</font>");
                    }
                }
            }

        });
    }

    /**
     * Set the navigation icon of the action bar
     * Initiate the social preferences
     */
    private void init() {
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_24dp);
        initSocialButtons();
    }

    /**
     * Activate the social buttons for which a token is stored
     */
    private void initSocialButtons() {
        // Each social button starts activated only when a token for that network is stored.
        // applyColorScheme tints the activated buttons, and the Twitter state is passed to the
        // presenter when the post succeeds.
        AuthPreferences auth = new AuthPreferences(this);
        if (auth.getFacebookToken() != null) {
            facebook.setActivated(true);
        } else {
            facebook.setActivated(false);
        }
        if (auth.getTwitterToken() != null) {
            twitter.setActivated(true);
        } else {
            twitter.setActivated(false);
        }
        if (auth.getLinkedInToken() != null) {
            linkedInButton.setActivated(true);
        } else {
            linkedInButton.setActivated(false);
        }
    }

    /**
     * Init the listeners for the: camera, back button, socials buttons, remove icon of the preview
     * Chose the user that is mentioned
     */
    private void initListeners() {
        // All three social buttons share one listener class, which tells them apart by view id.
        camera.setOnClickListener(new CameraClickListener());
        toolbar.setNavigationOnClickListener(new BackClickLister());
        txtpost.setOnClickListener(new PostClickListener());
        facebook.setOnClickListener(new SocialsClickListener());
        twitter.setOnClickListener(new SocialsClickListener());
        linkedInButton.setOnClickListener(new SocialsClickListener());
        newPost.addTextChangedListener(new TextChangeListener());
        removePreview.setOnClickListener(new RemovePreviewListener());
        newPost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The selected attendee is read from the adapter's current suggestions at the
                    // clicked position. Every occurrence of its title is searched. Where the
                    // character two places before a match is '@', that character is deleted and
                    // the cursor is set one before the match end, which accounts for the removed
                    // character.
                    Attendee attendee = mentionAdapter.suggestions.get(position);
                    if (newPost.getText().toString().contains("@")) {
                        Matcher matcher = Pattern.compile(Pattern.quote(attendee.getTitle())).matcher(newPost.getText());
                        while (matcher.find()) {
                            if (newPost.getText().charAt(matcher.start() - 2) == '@') {
                                newPost.setText(newPost.getText().delete(matcher.start() - 2, matcher.start() - 1));
                                newPost.setSelection(matcher.end() - 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, such as a missing adapter or an index outside the text, is
                    // printed and the click is otherwise ignored.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Toolbar settings
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Add the preview image in the layout
     */
    private void addImage(Uri image) {
        try {
            // Inflates one thumbnail cell with no parent. The remove icon becomes visible only
            // when Picasso has loaded the image, resized to 100 by 100 pixels.
            View view = LayoutInflater.from(this).inflate(R.layout.photo_item_layout, null);
            final ImageView v = (ImageView) view.findViewById(R.id.photo);
            final ImageView remove = (ImageView) view.findViewById(R.id.remove_item);
            Picasso.with(getApplicationContext())
                    .load(image)
                    .resize(100, 100)
                    .into(v, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            remove.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
            // Removing clears all attachments, not just this one. The presenter is told, both
            // lists and every thumbnail are cleared, and in edit mode the post is left with the
            // emptied picture list and no videos.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.removeImage();

                    if (pictures != null)
                        pictures.clear();//remove the old images

                    if (photos != null)
                        photos.clear();//remove the old images

                    photosList.removeAllViews();
                    if (post != null) {
                        post.setPictures(pictures);
                        post.setVideos(null);
                    }

                }
            });
            // An attachment and a link preview are not shown together, so adding a thumbnail hides
            // the preview card; afterTextChanged also skips previews while any thumbnail is
            // present.
            removePreview.setVisibility(View.GONE);//Hide
            urlContainer.setVisibility(View.GONE);//Hide
            photosList.addView(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateImages(final List<Uri> images) {
        // A null or empty list is ignored and the current thumbnails stay. Otherwise the UI thread
        // replaces all thumbnails with one per URI.
        if (images != null && !images.isEmpty()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    photosList.removeAllViews();

                    if (images != null && images.size() > 0) {
                        for (Uri i : images) {
                            addImage(i);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void applyColorScheme(final String newColor) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The field keeps the raw string for the tokenizer's font tag. The local int,
                // which shadows it, holds the parsed colour used for the views.
                eventColor = newColor;
                int eventColor = CommonUtils.parseColor(newColor);
                // The status bar, the tints of activated social buttons, the spinner and the
                // remove icon need API 21. Older devices get only the link colour and the toolbar
                // background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(CommonUtils.getStatusBarColor(eventColor));

                    if (facebook.isActivated())
                        facebook.setImageTintList(CommonUtils.getColorStateList(newColor));

                    if (linkedInButton.isActivated())
                        linkedInButton.setImageTintList(CommonUtils.getColorStateList(newColor));

                    if (twitter.isActivated())
                        twitter.setImageTintList(CommonUtils.getColorStateList(newColor));
                    progress_bar.setIndeterminateTintList(CommonUtils.getColorStateList(newColor));
                    removePreview.setImageTintList(CommonUtils.getColorStateList(newColor));
                }

                newPost.setLinkTextColor(eventColor);
                toolbar.setBackgroundColor(eventColor);

                //apply color for mentioned names
                if (isEditable) {
                    // In edit mode, every occurrence of each stored mention text in the editor
                    // gets a colour span, so successfulSendPost finds unchanged mentions again.
                    // The text is reset once per mention and the cursor is moved to the end.
                    if (post.getMentions() != null && post.getMentions().size() > 0) {
                        for (int i = 0; i < post.getMentions().size(); i++) {
                            if (newPost.getText().toString().contains(post.getMentions().get(i).getMentionText())) {
                                Matcher matcher = Pattern.compile(Pattern.quote(post.getMentions().get(i).getMentionText())).matcher(newPost.getText());
                                SpannableString spannableString = new SpannableString(newPost.getText());
                                while (matcher.find()) {
                                    ForegroundColorSpan foregroundColorSpan
                                            = new ForegroundColorSpan(eventColor);
                                    spannableString.setSpan(foregroundColorSpan, matcher.start(),
                                            matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                newPost.setText(spannableString);
                                newPost.setSelection(spannableString.length());
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void updateMentionData(List<Attendee> attendees) {
        // A new adapter replaces the old one on every update; getMentions and the item click read
        // its attendee and suggestion lists.
        mentionAdapter = new MentionAdapter(getApplicationContext(), attendees);
        newPost.setAdapter(mentionAdapter);
    }

    @Override
    public void CallNextActivity(ArrayList<Filter> filters, ArrayList<Filter> texts, Uri imagePath) {
        // Hands the filter list, the text list and the chosen image to the filter screen. Its
        // result comes back through onActivityResult to the presenter under the presenter's filter
        // request code.
        Intent intent = new Intent(this, EventPostFilterActivity.class);
        intent.putExtra("filterList", filters);
        intent.putExtra("textList", texts);
        intent.putExtra("imagePath", imagePath);
        startActivityForResult(intent, EventNewPostPresenter.FILTER_REQUEST_CODE);
    }

    @Override
    public void enableOrDisableButton(boolean isEnabled) {
        // Enables or disables the post button, and with it the only route to a send.
        txtpost.setEnabled(isEnabled);
    }

    @Override
    public void showDialog(String message) {
        // Any open dialog is closed first, so only one is kept. An empty message selects the
        // updating or creating wording according to edit mode, and nothing is shown once the
        // activity is destroyed.
        dismissDialog();
        dialog = new ProgressDialog(this);
        if (message.isEmpty()) {
            if (isEditable) {
                dialog.setMessage(getString(R.string.updating_post));
            } else {
                dialog.setMessage(getString(R.string.creating_new_post));
            }
        } else {
            dialog.setMessage(message);
        }
        if (!isDestroyed())
            dialog.show();
    }

    @Override
    public void dismissDialog() {
        // Skipped after destruction. The reference is cleared so the next showDialog starts fresh.
        if (!isDestroyed() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * remove the last activity from the stack
     */
    @Override
    public void onBackPressed() {
        // Finishes without a result, discarding the draft and any attachment.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the presenter first, including picker and filter results. Only
        // request code 140 is handled here, by the Twitter auth client.
        presenter.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 140:
                try {
                    twitterAuthClient.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A successful result activates the Twitter button, with the event colour tint
                // when one is known. Any other result deactivates it and tints it gray.
                if (resultCode == RESULT_OK) {
                    twitter.setActivated(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && presenter.getEventColor() != null)
                        twitter.setImageTintList(CommonUtils.getColorStateList(presenter.getEventColor()));
                } else {
                    twitter.setActivated(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        twitter.setImageTintList(CommonUtils.getColorStateList(getResources().getColor(R.color.gray)));

                }
                break;
        }
    }

    /**
     * send the post to the server (has images or not)
     */
    @Override
    public void postNewFeed(String postText, List<Uri> uris, PostVideo video) {
        // Entry point of a send. The dialog opens only when there is text, an image or a video.
        // The branches below then choose the image, video, existing-media or nothing route.
        photos = uris;
        if (!postText.isEmpty() || uris != null && uris.size() > 0 || video != null)
            showDialog(""); //empty string so the editing post will go to default message
        if (uris != null) {
            if (uris.size() > 0) {
                // Both lists start empty, so counting is per send. Only URIs whose file exists are
                // kept and uploaded, one s3Upload task each. With three URIs where one file is
                // missing, photos holds two, two uploads run, and the post is pushed when the
                // second picture arrives.
                pictures = new ArrayList<>();
                photos = new ArrayList<>();
                for (Uri uri : uris) {
                    if (uri != null) {
                        File file = new File(uri.getPath());
                        if (file.exists()) {
                            photos.add(uri);
                            new s3Upload(postText).execute(uri);
                        }
                    }
                }
                // If no file existed, nothing was uploaded, so failure is reported at once, which
                // closes the dialog.
                if (photos.isEmpty())
                    unSuccessfulSendPost();
            } else {
                // An empty image list means no new images. An edited post keeps its existing
                // pictures, while a new post is pushed with whatever the pictures field holds.
                if (isEditable)
                    pictures = post.getPictures();
                uploadPosts(postText, pictures, null);
            }
        }
        else if (video != null) {
            // The storage name is the user id followed by a fourteen-digit stamp of day, month,
            // year, hour, minute and second, placed under the videos folder.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
            String name = AppSingleton.getInstance().getUserId() + sdf.format(new Date(System.currentTimeMillis())) ;
            // Create a storage reference from our app
            StorageReference storageRef = FirebaseStorage.getInstance().getReference().child("/videos/" + name);

            uploadVideo(video, storageRef, postText);

        } else {
            // With neither images nor a new video, only an edited post is resent, reusing its
            // first stored video; a new post sends nothing through this branch.
            if (isEditable)
                uploadPosts(postText, null, post.getVideos().get(0));
        }
    }

    private void uploadVideo(final PostVideo video, final StorageReference storageRef, final String postText){
        // Before the upload, the video's URL holds a local file path. After the upload and the
        // download-URL lookup it is replaced by the remote URL, and only then is the post pushed.
        if(video.getVideoUrl() != null) {
            UploadTask uploadTask = storageRef.putFile(Uri.fromFile(new File(video.getVideoUrl())));
            uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                    if (task.isSuccessful()) {
                        Toast.makeText(getApplicationContext(), "Upload Complete", Toast.LENGTH_SHORT).show();

                        // The post is pushed only after both the upload and the download-URL
                        // lookup succeed. A failed upload or lookup, or a null download URI,
                        // reports failure.
                        storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri downloadUri) {
                                //Save download url here to use in following post
                                if (downloadUri != null)
                                {
                                    String downloadUrl = downloadUri.toString();
                                    video.setVideoUrl(downloadUrl);
                                    uploadPosts(postText, null, video);
                                }
                                else
                                    unSuccessfulSendPost();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                unSuccessfulSendPost();
                            }
                        });
                    } else {
                        unSuccessfulSendPost();
                    }
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                    // Progress is only logged; 50 of 200 bytes gives 25.0.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                            .getTotalByteCount();
                    Log.d("Video Upload Progress", String.valueOf(progress));

                }
            });
        }else{
            // Without a local path, a toast is the only outcome.
            Toast.makeText(getApplicationContext(), "Nothing to upload", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void successfulSendPost(final String postId, final List<Picture> pictures) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because it is reached from network callbacks. The order
                // matters: the span texts must be collected before getMentions matches them and
                // before the mentions are pushed.
                Log.e(TAG, "run: successfulSendPost");
                dismissDialog();
                mentionTexts = new ArrayList<>();
                for (ForegroundColorSpan span :
                        newPost.getText().getSpans(0,
                                newPost.getText().length(), ForegroundColorSpan.class)) {
                    int fromS = newPost.getText().getSpanStart(span);
                    int toS = newPost.getText().getSpanEnd(span);
                    CharSequence selectedS = newPost.getText().subSequence(fromS, toS);
                    mentionTexts.add(selectedS.toString());
                }

                getMentions();

                // A post with at least one picture also triggers the loyalty action for image
                // posts, using the loyalty end date and flag from the app singleton.
                if (pictures != null && pictures.size() > 0)
                    CommonUtils.performAction(
                            AppSingleton.getInstance().getLoyaltyEndDate(),
                            AppSingleton.getInstance().isLoyalty(),
                            "post_feed_image", false, "");
                //push mentions in the server
                FireBaseManager.getInstance().pushMentions(postId, mentionedUsers);
                finish();
            }
        });
    }

    @Override
    public void unSuccessfulSendPost() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Dismisses the dialog and shows a retry toast. The screen stays open with its
                // text and attachments, so the user can send again. With several images, each
                // failed upload calls this separately.
                dismissDialog();
                Log.e(TAG, "run: unSuccessfulSendPost");
                Toast.makeText(getAppContext(), getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * check Camera Permission is Granted for (6.0+)
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission results are summed. Granted is 0 and denied is -1, so the sum equals
            // granted only when all three are granted; a single denial gives -1 and triggers the
            // request.
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    + checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    + checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                //permission given
                startActivityForResult(presenter.openImageIntent(), EventNewPostPresenter.REQUEST_CODE);
            } else {
                // Request code 0 brings the answer to onRequestPermissionsResult, which reads
                // isVideo to pick the picker.
                ActivityCompat.requestPermissions(this, new String[]
                                {
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                },
                        0);
            }
        } else {//Under Android 6.0
            startActivityForResult(presenter.openImageIntent(), EventNewPostPresenter.REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 0 is shared by the image and video permission requests. All three results
        // must be granted before the picker opens.
        if (requestCode == 0) {
            // The result indices follow the order requested: camera, then write storage, then read
            // storage. If any one is denied, nothing opens and the user has to tap the camera icon
            // again.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    ) {

                if (isVideo)
                    startActivityForResult(presenter.openVideoIntent(), EventNewPostPresenter.VIDEO_REQUEST_CODE);
                else
                    startActivityForResult(presenter.openImageIntent(), EventNewPostPresenter.REQUEST_CODE);
            }
        }
    }

    /**
     * Upload Post to Firebase
     */
    private void uploadPosts(String postText, final List<Picture> pictures, PostVideo video) {
        // Returns without pushing only when the text is empty, no video is given and the picture
        // list is non-null and empty.
        if (postText.isEmpty() && pictures != null && pictures.size() == 0 && video == null)
            return;
        Profile profile = AppSingleton.getInstance().getProfile();


        Post.Builder builder;
        Post feedPost;

        ArrayList<PostVideo> newVideo;

        // A missing profile name or id is filled from the stored auth preferences. This changes
        // the shared profile object, so later posts see the filled values too.
        AuthPreferences authPreferences = new AuthPreferences(this);
        if (profile.getFullName() == null)
            profile.setFullName(authPreferences.getUserName());
        if (profile.getUserId() == null)
            profile.setUserId(authPreferences.getUserId());
        // An edit keeps the old post id, creation time, likes, comments, complaints and
        // liked-by-user data. It also moves the old first video id and first picture id onto the
        // new media.
        if (isEditable) {
            newVideo = new ArrayList<>();
            if(video != null) {
                if (post.getVideos() != null && post.getVideos().size() > 0)
                    video.setVideoId(post.getVideos().get(0).getVideoId());
                newVideo.add(video);
            }

            if (pictures != null && pictures.size() > 0) {
                if (post.getPictures() != null && post.getPictures().size() > 0) {
                    pictures.get(0).setPicture_id(post.getPictures().get(0).getPicture_id());
                }
            }

            builder = new Post.Builder()
                    .postId(post.getPost_id())
                    .fullName(profile.getFullName())
                    .postText(postText)
                    .userId(profile.getUserId())
                    .userAvatar(profile.getIcon())
                    .userAvatarSmall(profile.getSmallIcon())
                    .postImages(pictures)
                    .complaint(post.getComplaints())
                    .likes(post.getLikes())
                    .comment(post.getComments())
                    .setCreatedAt(post.getCreated_at())
                    .setUrlPreview(showUrlPreview)
                    .LikeByUser(post.getLikes_by_user())
                    .postVideo(newVideo);

            feedPost = builder.build();

        } else {
            // A new video post with no text gets a fixed message asking readers to update the app,
            // so the text of such a post is never empty.
            if(video != null && postText.isEmpty())
                postText = "To view this content, please update your app to the latest version.";
            newVideo = new ArrayList<>();
            if(video != null)
                newVideo.add(video);
            builder = new Post.Builder()
                    .fullName(profile.getFullName())
                    .postText(postText)
                    .userId(profile.getUserId())
                    .userAvatar(profile.getIcon())
                    .userAvatarSmall(profile.getSmallIcon())
                    .postImages(pictures)
                    .setUrlPreview(showUrlPreview)
                    .postVideo(newVideo);

            feedPost = builder.build();
        }

        // On success the presenter is told whether Twitter is active and is given the post to
        // share, and then successfulSendPost closes the screen. Failure only shows the retry
        // toast.
        FireBaseManager.getInstance().pushPostToFeed(feedPost, new IFirebaseManager.OnSaveDataCallback() {
            @Override
            public void onSuccess(String postId) {
                presenter.postWithTwitter(twitter.isActivated());
                presenter.postToTwitter(feedPost);
                successfulSendPost(postId, pictures);
            }

            @Override
            public void onUnSuccess() {
                unSuccessfulSendPost();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (textCrawler != null)
            textCrawler.cancel();
        super.onDestroy();
    }

    public void getMentions() {
        if (mentionAdapter != null) {
            for (int i = 0; i < mentionAdapter.attendees.size(); i++) {
                for (int j = 0; j < mentionTexts.size(); j++) {
                    if (mentionAdapter.attendees.get(i).getTitle().equals(mentionTexts.get(j).replace("@", ""))) {
                        mentionedUsers.put(mentionAdapter.attendees.get(i).getUserId(), "@" + mentionAdapter.attendees.get(i).getTitle());
                    }
                }
            }
        }
    }

    /**
     * Upload Images to S3
     */
    class s3Upload extends AsyncTask<Uri, Integer, Void> {
        /**
         * Text of the post, carried so that the task whose upload completes last can push it.
         */
        private String postText;

        public s3Upload(String postText) {
            this.postText = postText;
        }

        /**
         * Reads the image as a bitmap only to record its width and height on the Picture. If that
         * read fails, the upload still runs, without dimensions.
         */
        protected Void doInBackground(Uri... params) {
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Profile profile = AppSingleton.getInstance().getProfile();
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
            String date = format.format(new Date());
            File file = new File(params[0].getPath());

            try {
                CommonUtils.getPhotoOrientation(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The object key joins the user id, the day-month-year date and the file name with
            // underscores. The same file sent twice on one day by one user therefore gets the same
            // key.
            final String key = profile.getUserId() + "_" +
                    date + "_" + file.getName();

            try {
                // upload returns at once with an observer, and results arrive through the
                // listener, so this background task ends before the transfer does.
                final TransferObserver observer = transferUtility.upload(
                        "example-media-bucket",
                        key, file);
                Log.v(TAG, "Current status: " + observer.getState().toString());
                final Bitmap finalBitmap = bitmap;
                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        Log.v(TAG, "State changed to " + state.name());
                        if (state == TransferState.COMPLETED) {
                            // The public link is endpoint, bucket and key, with the endpoint taken
                            // from the same system property and default as in onCreate. It is
                            // passed as both constructor arguments of the Picture.
                            String s3_file_link = System.getProperty("selnovo.s3.url", "https://s3-eu-west-1.amazonaws.com") + "/example-media-bucket/" + key;
                            Log.v("s3 file link: ", s3_file_link);
                            Picture picture = new Picture(s3_file_link, s3_file_link);
                            //set width and height from the bitmap
                            if (finalBitmap != null) {
                                picture.setPictureHeight(finalBitmap.getHeight());
                                picture.setPictureWidth(finalBitmap.getWidth());
                            }
                            // Each completed upload appends here. pictures is shared by every task
                            // of one send, and the size check below is what turns the last
                            // completion into the single push.
                            pictures.add(picture);
                            Log.v(TAG, "uploaded " + s3_file_link);

                            // post only once every selected photo has been uploaded
                            if (pictures.size() == photos.size()) {
                                uploadPosts(postText, pictures, null);
                            }

                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        // Guarded against a zero total; 512 of 2048 bytes gives 25. The percentage
                        // is only logged.
                        int percentage = bytesTotal > 0 ? (int) (bytesCurrent * 100 / bytesTotal) : 0;
                        //Display percentage transfered to user
                        Log.v(TAG, bytesCurrent + " / " + bytesTotal);
                        Log.v(TAG, "s3 upload %:" + percentage);
                        Log.v(TAG, "s3 status: " + observer.getState());
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        Log.v(TAG, "S3 Upload error " + ex.getMessage());
                        Log.v(TAG, "Can't upload image.");
                        // An error in any one image reports failure, while the uploads of the
                        // other images continue.
                        unSuccessfulSendPost();
                    }
                });
            } catch (Exception ex) {
                Log.v(TAG, String.valueOf(ex.getMessage()));
                unSuccessfulSendPost();
            }

            return null;
        }
    }

    /**
     * Text Change Listener
     * Adding spannable over the view
     */
    private class TextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Links are re-applied on each change, so new URLs become spans that getUrls can find.
            Linkify.addLinks(newPost, Linkify.WEB_URLS);

            //Offset with respect to the total height of the edittext expanding upwards
            Layout layout = newPost.getLayout();
            if (layout != null) {
                // Moves the mention dropdown up by the gap between the cursor line's baseline and
                // the editor height. A baseline at 120 in an editor 300 high gives an offset of
                // -180.
                int pos = layout.getLineBaseline(layout.getLineForOffset(newPost.getSelectionStart()));
                int realScroll = pos - newPost.getHeight();
                newPost.setDropDownVerticalOffset(realScroll);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Previews are considered only when no thumbnail is attached, and only the first URL
            // span is used.
            if (photosList.getChildCount() == 0) {
                URLSpan[] spans = newPost.getUrls();

                if (spans != null && spans.length > 0) {

                    previewUrl = spans[0].getURL();

                    if (!TextUtils.isEmpty(previewUrl) &&
                            !previewUrl.startsWith("http://") &&
                            !previewUrl.startsWith("https://")) {
                        previewUrl = "http://".concat(spans[0].getURL());
                    }

                    //Applying condition to check if its a Valid Url or Not
                    if (Patterns.WEB_URL.matcher(previewUrl).matches()) {
                        //Only load a preview if none is shown
                        if (urlContainer.getVisibility() == View.GONE) {
                            // Crawling starts only while the card is hidden, so an open preview is
                            // not replaced by a later URL. The card is hidden again when all URLs
                            // are deleted.
                            textCrawler.makePreview(callback, previewUrl, 0, true);
                            Log.e(TAG, "afterTextChanged: valid url " + previewUrl);
                        }
                    }
                } else {
                    urlContainer.setVisibility(View.GONE);//If there are no urls, then remove view
                    removePreview.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Close the Preview button
     */
    private class RemovePreviewListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Hides the card for this draft. While it stays hidden, a newly typed URL can still
            // trigger a fresh preview.
            removePreview.setVisibility(View.GONE);
            urlContainer.setVisibility(View.GONE);
            // false means the preview was dismissed. Nothing in this activity sets it back to
            // true.
            showUrlPreview = false;
        }
    }

    /**
     * send the post to the server
     */
    private class PostClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Analytics are logged before the send is handed to the presenter, so each tap is
            // counted. The feed event carries the post id only when a stored post is being edited.
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(EventNewPostActivity.this,
                    getString(R.string.mixpanel_project_token));
            mixpanel.track(getString(R.string.action_taken));
            mixpanel.track(getString(R.string.post_created));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(EventNewPostActivity.this);
            Bundle params = new Bundle();
            params.putString("APP_ID", "APP_ID_PLACEHOLDER");
            params.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
            Bundle feedParams = new Bundle();
            feedParams.putString("APP_ID", "APP_ID_PLACEHOLDER");
            feedParams.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
            if(post != null && post.getPost_id() != null)
                feedParams.putString("FEED_ID", post.getPost_id());
            mFirebaseAnalytics.logEvent(getString(R.string.action_taken), params);
            mFirebaseAnalytics.logEvent(getString(R.string.post_created), feedParams);

            // Surrounding whitespace is trimmed before the presenter sees the text.
            String postText = newPost.getText().toString().trim();

            if (isEditable) {
                // An edited post that already has a video, or one for which Video was just chosen,
                // is sent as a video post.
                if((post.getVideos() != null && !post.getVideos().isEmpty()) || isVideo)
                    presenter.sendNewPost(postText, true);
                else
                    presenter.sendNewPost(postText, false);
            } else {
                presenter.sendNewPost(postText, isVideo);
            }
        }
    }

    /**
     * User clicks on a social media (button enabled)
     * Button is reactivated if user clicks on it again
     */
    private class SocialsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tap toggles the button first. Activation may then start a Twitter login when no
            // token is stored, and tints the button with the event colour; deactivation tints it
            // gray.
            view.setActivated(!view.isActivated());

            if (view.isActivated()) {
                AuthPreferences auth = new AuthPreferences(getAppContext());
                SocialManager socialManager = new SocialManager(getAppContext());
                if (view.getId() == R.id.facebook) {
                    if (auth.getFacebookToken() == null) {
                    }
                } else if (view.getId() == R.id.twitter) {
                    if (auth.getTwitterToken() == null) {
                        try {
                            twitterAuthClient = socialManager.loginTwitter(EventNewPostActivity.this);
                            presenter.setTwitterAuthClient(twitterAuthClient);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (view.getId() == R.id.in) {
                    if (auth.getLinkedInToken() == null) {
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && presenter.getEventColor() != null)
                    ((ImageView) view).setImageTintList(CommonUtils.getColorStateList(presenter.getEventColor()));

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    ((ImageView) view).setImageTintList(
                            CommonUtils.getColorStateList(
                                    getResources().getColor(R.color.gray)));
            }
        }
    }

    /**
     * User can decided if to make a post with image or video
     */
    private class CameraClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(EventNewPostActivity.this);
            alertDialog.setTitle("Choose an action");
            alertDialog.setItems(new String[]{"Image", "Video"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 is the Image item and 1 is the Video item, matching the array order.
                    // isVideo is set before any permission request, so the result handler opens
                    // the matching picker.
                    switch (which) {
                        case 0:
                            // Image!
                            isVideo = false;
                            checkCameraPermission();
                            break;
                        case 1:
                            // Video!
                            isVideo = true;
                            // The same permission sum check as for images, but it opens the video
                            // picker under the presenter's video request code.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkSelfPermission(Manifest.permission.CAMERA)
                                        + checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        + checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    //permission given
                                    startActivityForResult(presenter.openVideoIntent(), EventNewPostPresenter.VIDEO_REQUEST_CODE);
                                } else {
                                    ActivityCompat.requestPermissions(EventNewPostActivity.this, new String[]
                                                    {
                                                            Manifest.permission.CAMERA,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                                    },
                                            0);
                                }
                            } else {//Under Android 6.0
                                startActivityForResult(presenter.openVideoIntent(), EventNewPostPresenter.VIDEO_REQUEST_CODE);
                            }
                            break;
                    }
                }
            });
            AlertDialog chooser = alertDialog.create();
            chooser.show();
        }
    }

    /**
     * remove the latest (current) activity
     */
    private class BackClickLister implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Routes the toolbar arrow through onBackPressed, so both back paths finish the same
            // way.
            onBackPressed();
        }
    }
}
