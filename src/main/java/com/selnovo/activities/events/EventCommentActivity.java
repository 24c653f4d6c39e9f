/*
 * Shows one feed post with its author's avatar, formatted text and date, lists the post's
 * comments, and lets the user write a new comment with @-mentions picked from an attendee list.
 * The activity is the view for EventPostDetailsPresenter. onCreate builds the presenter and the
 * views and reads the post id from the intent. onResume asks the presenter for that post's data,
 * and onPause releases it. applyColorScheme, updateHeader, updateComments and updateMentionData
 * are the view callbacks that fill the screen. Tapping Post collects the colored mention spans in
 * the input, maps them to user ids through the mention adapter's attendees, and passes the text
 * and that map to the presenter.
 */
package com.selnovo.activities.events;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.adapters.EventPostDetailsAdapter;
import com.selnovo.adapters.MentionAdapter;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Comment;
import com.selnovo.models.db.Post;
import com.selnovo.presenters.impl.EventPostDetailsPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventPostDetailsActivityView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventCommentActivity extends AppBaseActivity implements IEventPostDetailsActivityView {
    private EventPostDetailsPresenter presenter;
    private String postId;
    private RelativeLayout rlPostDetail;
    private RelativeLayout user_logo_box;
    private RelativeLayout user_logo_box1;
    private RelativeLayout logo_placeholder_bg;
    private RelativeLayout logo_placeholder_bg1;
    private HCTextView post_text;
    private HCTextView post_date;
    private RecyclerView rvComment;
    private Toolbar toolbar;

    private LinearLayout llNewComment;
    private MultiAutoCompleteTextView newComment;
    private HCTextView tvPost;
    private ImageView logo_user;
    private HCTextView logo_placeholder;
    private ImageView logo_user1;
    private HCTextView logo_placeholder1;

    private EventPostDetailsAdapter adapter;
    /**
     * Text covered by each ForegroundColorSpan in the comment box. It is rebuilt on every Post tap
     * and read by getMentions.
     */
    private ArrayList<String> mentions;
    private HashMap<String, String> mentionMap;
    private SimpleDateFormat targetFormat;
    private MentionAdapter mentionAdapter;
    private View view;
    /**
     * Last color scheme string given to applyColorScheme, kept to color links in the post text.
     */
    private String eventcolor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_comment);
        presenter = new EventPostDetailsPresenter(this);
        initViews();
        // Runs in onCreate, so postId is set before onResume calls presenter.getData(postId). It
        // stays null when the "postId" extra is absent.
        parseIntent();
    }

    private void parseIntent(){
        if(getIntent().getExtras() != null){
            if(getIntent().getExtras().getString("postId")!=null){
                postId=getIntent().getExtras().getString("postId");
            }
        }
    }

    private void initViews() {
        rlPostDetail = (RelativeLayout) findViewById(R.id.rlPostDetail);
        user_logo_box = (RelativeLayout) findViewById(R.id.user_logo_box);
        user_logo_box1 = (RelativeLayout) findViewById(R.id.user_logo_box1);
        logo_placeholder_bg = (RelativeLayout) findViewById(R.id.logo_placeholder_bg);
        logo_placeholder_bg1 = (RelativeLayout) findViewById(R.id.logo_placeholder_bg1);
        logo_user = (ImageView) findViewById(R.id.logo_user);
        logo_user1 = (ImageView) findViewById(R.id.logo_user1);
        logo_placeholder = (HCTextView) findViewById(R.id.logo_placeholder);
        logo_placeholder1 = (HCTextView) findViewById(R.id.logo_placeholder1);
        post_date = (HCTextView) findViewById(R.id.post_date);
        post_text = (HCTextView) findViewById(R.id.post_text);
        rvComment = (RecyclerView) findViewById(R.id.rvComments);
        toolbar = (Toolbar) findViewById (R.id.toolbar);
        newComment = (MultiAutoCompleteTextView) findViewById(R.id.new_comment);
        tvPost = (HCTextView) findViewById(R.id.tvPost);
        llNewComment=(LinearLayout) findViewById(R.id.llNewComment);
        // Needed so the ClickableSpans that updateHeader puts on mentions react to taps.
        post_text.setMovementMethod(LinkMovementMethod.getInstance());
        view = findViewById(R.id.view);

        adapter = new EventPostDetailsAdapter(this);
        rvComment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvComment.setAdapter(adapter);
        toolbar.setNavigationIcon (R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                onBackPressed();
            }
        });


        tvPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mixpanel
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(EventCommentActivity.this, getString(R.string.mixpanel_project_token));
                mixpanel.track(getString(R.string.action_taken));
                mixpanel.track(getString(R.string.post_commented));

                //firebase
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(EventCommentActivity.this);
                Bundle params = new Bundle();
                params.putString("APP_ID","YOUR_APP_ID");
                params.putString("EVENT_ID",AppSingleton.getInstance().getEventName());

                Bundle event = new Bundle();
                event.putString("APP_ID","YOUR_APP_ID");
                event.putString("EVENT_ID",AppSingleton.getInstance().getEventName());
                // FEED_ID is added only when a post id is known; otherwise the event bundle
                // carries just the app and event ids.
                if(postId != null) {
                    event.putString("FEED_ID", postId);
                }

                mFirebaseAnalytics.logEvent(getString(R.string.action_taken), params);
                mFirebaseAnalytics.logEvent(getString(R.string.post_commented), event);

                mentions = new ArrayList<>();
                // Each ForegroundColorSpan in the input counts as one mention, and the text it
                // covers, such as "@Name", is collected.
                ForegroundColorSpan[] spans=newComment.getText().getSpans(0,newComment.getText().length(),ForegroundColorSpan.class);
                for(ForegroundColorSpan span:spans) {
                    int start=newComment.getText().getSpanStart(span);
                    int end=newComment.getText().getSpanEnd(span);
                    CharSequence subSequence=newComment.getText().subSequence(start,end);
                    mentions.add(subSequence.toString());
                }

                // Must run after the mentions list is filled, because it matches attendee titles
                // against that list.
                getMentions();
                presenter.postComment(newComment.getText().toString(), mentionMap);

                // The comment text was already passed to postComment as a String, so clearing the
                // box one second later does not change what is posted. The keyboard is hidden at
                // once.
                UIThread.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        newComment.setText("");
                    }
                }, 1000);
               CommonUtils.hideKeyboard(EventCommentActivity.this.getApplicationContext(), newComment);
            }
        });
    }


    @Override
    public void applyColorScheme(String colorsScheme) {
        this.eventcolor = colorsScheme;
        adapter.setColor(colorsScheme);
            // setStatusBarColor exists only from API 21, so older devices get just the toolbar
            // color.
            int color = CommonUtils.parseColor(colorsScheme);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // Android applies setStatusBarColor only when the window draws system bar
                // backgrounds and the status bar is not translucent.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
            }
            toolbar.setBackgroundColor(color);
        if(eventcolor != null) {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // on any other string.
            post_text.setLinkTextColor(Color.parseColor(eventcolor));
        }
    }

    @Override
    public void updateHeader(final Post post) {
        // Posted to the UI thread so the views can be changed whatever thread this callback
        // arrives on.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String url = post.getAvatar_small();

                // A null or empty URL shows placeholder initials in both avatar slots. Any other
                // URL is loaded into both image views with the circle display options.
                if (url != null && url.isEmpty() || url == null) {
                    logo_user.setVisibility(View.GONE);
                    logo_user1.setVisibility(View.GONE);
                    logo_placeholder_bg.setVisibility(View.VISIBLE);
                    logo_placeholder_bg1.setVisibility(View.VISIBLE);

                    if(post.getFull_name() != null) {
                        logo_placeholder.setText(CommonUtils.getShortcutsUserName(post.getFull_name()));
                        logo_placeholder1.setText(CommonUtils.getShortcutsUserName(post.getFull_name()));
                    }
                } else {
                    logo_user.setVisibility(View.VISIBLE);
                    logo_user1.setVisibility(View.VISIBLE);
                    logo_placeholder_bg.setVisibility(View.GONE);
                    logo_placeholder_bg1.setVisibility(View.GONE);
                    HCApplication.getImageLoader().displayImage(url, logo_user, HCApplication.getDisplayImageOptionsCircle());
                    HCApplication.getImageLoader().displayImage(url, logo_user1, HCApplication.getDisplayImageOptionsCircle());

                }

                if (post.getText() != null && !post.getText().isEmpty()) {
                    if(post.getMentions()!= null && !post.getMentions().isEmpty()) {
                        // Maps user id to the "start:end" range of that user's mention text in the
                        // post. For example, text "hi @Ann" with mention "@Ann" stores "3:7". Only
                        // the first occurrence of each mention is found, and a repeated user id
                        // keeps the last mention's range.
                        HashMap<String,String> mentionStartEnd=new HashMap<>();
                        for(int idCount=0;idCount < post.getMentions().size();idCount++) {
                            if (post.getText().contains(post.getMentions().get(idCount).getMentionText())) {
                                String mentionTextToSearch=post.getMentions().get(idCount).getMentionText();
                                // Pattern.quote makes characters such as . or + in a mention match
                                // literally.
                                Pattern pattern = Pattern.compile(Pattern.quote(mentionTextToSearch));
                                Matcher matcher = pattern.matcher(post.getText());
                                if(matcher.find()) {
                                    mentionStartEnd.put(post.getMentions().get(idCount).getUserId(),matcher.start()+":"+matcher.end());
                                }
                            }
                        }

                        SpannableString mention = new SpannableString(post.getText());
                        Set<String> keySet=mentionStartEnd.keySet();

                        // Each user id is captured in its own span, so tapping a mention opens
                        // that user's attendee profile.
                        for(final String s :keySet) {
                            String[] startEnd = mentionStartEnd.get(s).split(":");
                            ClickableSpan clickableMention = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {

                                    Intent i = EventAttendeeProfileActivity.getIntent(getApplicationContext(), s);
                                    EventCommentActivity.this.startActivity(i);
                                }
                            };
                            // The stored "start:end" string is split and parsed back into the span
                            // bounds.
                            mention.setSpan(clickableMention, Integer.parseInt(startEnd[0]), Integer.parseInt(startEnd[1])
                                    , SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // Colors the whole post text gray, including the mention ranges.
                        mention.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, mention.length(),
                                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if(post.getFull_name() != null) {
                            // htmlEncode escapes the name before it is wrapped in markup, so
                            // characters such as < or & in it display literally instead of becoming
                            // tags. The post text is appended as a spannable so its links remain.
                            post_text.setText(TextUtils.concat(Html.fromHtml("<b>" + TextUtils.htmlEncode(post.getFull_name()) + "</b> - "),
                                    mention));
                        } else {
                            post_text.setText(mention);
                        }
                    } else {
                        // With no mentions, both the name and the text are HTML-escaped before
                        // being wrapped in markup, so text like "a<b" displays literally.
                        if (post.getFull_name() != null) {
                            post_text.setText(Html.fromHtml
                                    ("<b>" + TextUtils.htmlEncode(post.getFull_name()) + "</b> - <font color=#757575" + ">" + TextUtils.htmlEncode(post.getText()) + "</font>"));

                        } else {
                            post_text.setText(Html.fromHtml("<font color=#757575" + ">" + TextUtils.htmlEncode(post.getText()) + "</font>"));
                        }
                    }
                } else if (post.getFull_name() != null && post.getLink() != null && !post.getLink().isEmpty()) {
                    // A post with no text but with a name and a non-empty link shows the link as
                    // plain gray text after the bold name.
                    post_text.setText(Html.fromHtml
                            ("<b>" + TextUtils.htmlEncode(post.getFull_name()) + "</b> - <font color=#757575" + ">" + TextUtils.htmlEncode(post.getLink()) + "</font>"));

                } else {
                    //there is no text
                    rlPostDetail.setVisibility(View.GONE);
                    // With nothing to show, the whole detail block and the view with id "view" are
                    // hidden.
                    view.setVisibility(View.GONE);
                }

                // A value of -1 means there is no creation time. Any other value is read by Date
                // as milliseconds since the epoch. Three y letters still print the full year, in
                // the default locale.
                if (post.getCreated_at() !=-1) {
                    targetFormat = new SimpleDateFormat("dd MMM yyy");
                    String date = targetFormat.format(new Date(post.getCreated_at()));

                    post_date.setText(date);
                }
            }
        });
    }

    @Override
    public void updateComments(final List<Comment> comments) {
        // A null list is ignored. A non-empty list scrolls to its last position after the adapter
        // is updated.
        if (comments != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateData(comments);
                    if (!comments.isEmpty()) {
                        rvComment.smoothScrollToPosition(comments.size() - 1);
                    }
                }
            });
        }
    }

    @Override
    public void updateMentionData(final List<Attendee> attendeeList) {
        // Replaces the adapter on every call. getMentions reads this adapter's attendees to
        // resolve mention names.
        mentionAdapter = new MentionAdapter(getApplicationContext(), attendeeList);
        newComment.setAdapter(mentionAdapter);
    }

    @Override
    public void showSuccessReport() {
    }

    @Override
    public void showSuccessBlock() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is reloaded on every resume and released on every pause, so each visible period
        // gets its own presenter session.
        presenter.getData(postId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.release();
    }

    public void getMentions(){
        // Reset on each call so mentions from a previous comment are not sent again.
        mentionMap = null;
        if (mentionAdapter == null) return;
        for(int mentionCount=0;mentionCount<mentionAdapter.attendees.size();mentionCount++) {
            for(int valueCount=0;valueCount<mentions.size();valueCount++) {
                if(mentionAdapter.attendees.get(mentionCount).getTitle().equals(mentions.get(valueCount).replace("@",""))) {
                    if (mentionMap == null) {
                        mentionMap = new HashMap<>();
                    }
                    mentionMap.put(mentionAdapter.attendees.get(mentionCount).getUserId(),"@"+mentionAdapter.attendees.get(mentionCount).getTitle());
                }
            }
        }
    }
}
