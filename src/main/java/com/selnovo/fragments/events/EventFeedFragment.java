/*
 * Shows an event's post feed as a vertical list of autoplaying video cards, with an optional
 * pinned-video header and a "new posts" banner, and acts as the view for an EventFeedPresenter.
 * Each onResume marks an initial load, asks the presenter for data and registers with the host's
 * controller listener; onPause stops videos, releases the presenter and unregisters. Post lists
 * arrive through updateData, which sorts them, routes each post's first video through the app
 * proxy and then, on the UI thread, either replaces the shown list, appends a page, or holds the
 * newer list until the banner is tapped. Card taps lead either to like tracking or to a moderation
 * sheet whose buttons edit, delete, flag or block.
 */
package com.selnovo.fragments.events;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventNewPostActivity;
import com.selnovo.activities.viewers.FullVideoViewerActivity;
import com.selnovo.adapters.EventFeedAdapter;
import com.selnovo.autoplayvideos.AAH_CustomRecyclerView;
import com.selnovo.comparators.PostComparator;
import com.selnovo.dialogs.OKCancelDialog;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Post;
import com.selnovo.models.net.responses.VimeoVideo;
import com.selnovo.presenters.impl.EventFeedPresenter;
import com.selnovo.presenters.interfaces.IEventFeedPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.CircleImageView;
import com.selnovo.ui.HCTextView;
import com.selnovo.ui.RecyclerViewHeader;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventFeedFragmentView;
import com.selnovo.views.IEventFragment;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment for Event main screen View Pager
 * General screen for event flow
 */
public class EventFeedFragment extends Fragment implements
        EventMainActivity.SearchActionCallback,
        IEventFeedFragmentView,
        IEventFragment {
    /**
     * Log tag for the delete callbacks in the moderation sheet.
     */
    private static final String TAG = "EventFeedFragment";
    //View's elements
    private AAH_CustomRecyclerView recyclerView;
    private CircleImageView userLogo;
    private FloatingActionButton btnAdd;
    private HCTextView newPostLabel;
    private RelativeLayout btnClose;
    private EventFeedAdapter adapter;
    private FrameLayout flVideo;
    private HCTextView tvAppName;
    private HCTextView tvPinned;
    private HCTextView description;
    private ImageView ivThumb;
    LinearLayoutManager layoutManager;
    private LinearLayout llPinnedPost;
    /**
     * Last scheme accepted by applyColorScheme, handed to the OKCancelDialog confirmations; stays
     * null until a non-null scheme arrives while the fragment is added.
     */
    private String colorScheme;

    //props
    private Page mPage;
    /**
     * Count of posts received but not yet shown; set as a size difference in updateData, increased
     * by notifyNewPost and reset to zero when the banner is tapped.
     */
    private int iNewPostCount =0;

    /**
     * Posts the adapter is currently showing.
     */
    private List<Post> mPosts = new ArrayList<>();
    /**
     * Latest full list from the presenter; copied into mPosts only when the user taps the
     * new-posts banner.
     */
    private List<Post> newPosts = new ArrayList<>();
    /**
     * Filled by the presenter through setAttendee; onComplaint scans it for the post author's
     * admin flag, and it stays null until set.
     */
    private List<Attendee> mAttendees;

    /**
     * Set on every onResume so that the next non-empty updateData replaces the list outright
     * instead of raising the banner.
     */
    private boolean initialLoading = false;
    /**
     * When true, updateData treats the next non-empty list as a longer page and appends it; the
     * flag is cleared on that update.
     */
    private boolean endlessLoading = false;

    /**
     * Host controller that this fragment registers with while resumed; supplied by newInstance or
     * cast from the activity in onCreateView.
     */
    private IEventMainControllerListener callback;
    private View currentFocusedLayout;
    private View oldFocusedLayout;

    /**
     * Built with this fragment as its view when the fragment is constructed, so it exists before
     * any lifecycle callback runs.
     */
    private IEventFeedPresenter presenter = new EventFeedPresenter(this);

    /**
     * Attached to the recycler view only while a pinned post is shown, and detached otherwise.
     */
    RecyclerViewHeader header;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments on every view creation so a fragment rebuilt by the system gets
        // its page back; the activity cast throws if the host does not implement
        // IEventMainControllerListener.
        mPage = (Page) getArguments().getSerializable("page");
        if (callback == null) {
            callback = (IEventMainControllerListener) getActivity();
        }
        // Inflated without a parent, so the layout's root is not given layout parameters from
        // container.
        return inflater.inflate(R.layout.event_feed_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: views must be found before listeners are attached and before init sets
        // the adapter on recyclerView.
        initViews(view);
        initListeners();
        init();
    }

    private void initViews(View v) {
        recyclerView = (AAH_CustomRecyclerView) v.findViewById(R.id.recycler_view);
        btnAdd = (FloatingActionButton) v.findViewById(R.id.menu_btn);
        newPostLabel = (HCTextView) v.findViewById(R.id.new_post_label);
        userLogo = (CircleImageView) v.findViewById(R.id.logo_user);
        btnClose = (RelativeLayout) v.findViewById(R.id.btn_close);
        flVideo = (FrameLayout) v.findViewById(R.id.flVideo);
        tvAppName = (HCTextView) v.findViewById(R.id.tvAppName);
        description = (HCTextView) v.findViewById(R.id.description);
        ivThumb = (ImageView) v.findViewById(R.id.ivThumb);
        llPinnedPost = (LinearLayout) v.findViewById(R.id.llPinnedPost);
        tvPinned = (HCTextView) v.findViewById(R.id.tvPinned);
        header = (RecyclerViewHeader) v.findViewById(R.id.header);

        // Item changes are not expected to change the list's own size, so RecyclerView can skip
        // relayout of its parent.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setActivity(getActivity());
        recyclerView.setCheckForMp4(false); //use .mp4, or look for vimeo urls
        recyclerView.setDownloadVideos(false); // parse and download urls and cache them
        recyclerView.setVisiblePercent(80f); // percentage of View that needs to be visible to start playing
        // Banner stays hidden until updateData or notifyNewPost finds posts that are not yet
        // shown.
        newPostLabel.setVisibility(View.GONE);
    }

    private void initListeners() {
        newPostLabel.setOnClickListener(new NewPostsClickListener());
        btnAdd.setOnClickListener(new AddClickListener());
        btnClose.setOnClickListener(new PinnedCloseListener());
    }

    private void init() {

        // Card clicks go to OnItemClickListener; stable ids let RecyclerView keep matching item
        // views across notifyDataSetChanged, which relies on the adapter's item ids.
        adapter = new EventFeedAdapter(getActivity(), new OnItemClickListener());
        adapter.setHasStableIds(true);

        recyclerView.setAdapter(adapter);

    }

    @Override
    public void applyColorScheme(final String scheme) {
        // Ignores null schemes and calls made while the fragment is detached; the scheme is stored
        // before the UI work is posted, so dialogs built later use it.
        if (scheme == null || !isAdded()) {
            return;
        }
        colorScheme = scheme;
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                tvPinned.setTextColor(CommonUtils.parseColor(scheme));
                btnAdd.setBackgroundTintList(CommonUtils.getColorStateList(scheme));
                // View.setBackgroundTintList exists only from API 21, so the banner tint is
                // guarded while the button's tint is not.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    newPostLabel.setBackgroundTintList(CommonUtils.getColorStateList(scheme));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before getData so that the first data delivered after resuming rebuilds
        // the list.
        initialLoading = true;
        presenter.getData();
        if (callback != null)
            callback.addObserver(this);
    }

    @Override
    public void onPause() {
        // Playback is stopped before the presenter is released and the observer removed, so no
        // video keeps running behind a paused screen.
        recyclerView.stopVideos();
        presenter.release();
        if (callback != null)
            callback.removeObserver(this);
        super.onPause();
    }

    /**
     * Page is also put in the arguments, so a fragment recreated by the system reads it back in
     * onCreateView, which also takes a null callback from the host activity.
     */
    public static EventFeedFragment newInstance(IEventMainControllerListener callback, Page page){
        EventFeedFragment fragment = new EventFeedFragment();
        fragment.mPage = page;
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle(Context c) {
        return "Event Feed";
    }

    @Override
    public void updateData(final List<Post> data) {
        if (data!=null && getActivity()!=null) {
            // Sorts the caller's list in place; the proxy URLs are also computed on the calling
            // thread, before the UI work is posted.
            Collections.sort(data, new PostComparator());
            for (Post post: data) {
                if (post.getVideos() != null && !post.getVideos().isEmpty()) {
                    // Only the first video of each post gets a local URL, obtained from the
                    // application's proxy for its remote URL.
                    String proxyUrl = HCApplication.getProxy(getActivity())
                            .getProxyUrl(post.getVideos().get(0).getVideoUrl());
                    post.getVideos().get(0).setLocalUrl(proxyUrl);
                }
            }
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An empty list only sets the placeholder background; the posts already
                        // shown stay in the adapter.
                        if (!data.isEmpty()) {
                            recyclerView.setBackground(null);
                            if (initialLoading) {
                                initialLoading = false;
                                mPosts.clear();
                                newPosts.clear();
                                mPosts.addAll(data);
                                newPosts.addAll(data);
                                adapter.updateData(data);
                                adapter.notifyDataSetChanged();
                            } else {
                                // Compares the ids of the last received post and the last shown
                                // post; if they match, nothing changes except clearing the flag.
                                // With no posts shown, mPosts.get throws and the catch below
                                // absorbs it.
                                if (endlessLoading) {
                                    endlessLoading = false;
                                    Post last = data.get(data.size() - 1);
                                    Post oldLast = mPosts.get(mPosts.size() - 1);
                                    if (!last.getPost_id().equals(oldLast.getPost_id())) {
                                        int removedIndex = mPosts.size() - 1;
                                        mPosts.clear();
                                        newPosts.clear();
                                        mPosts.addAll(data);
                                        newPosts.addAll(data);
                                        adapter.updateData(data);
                                        adapter.notifyItemInserted(mPosts.size() - 1);
                                    }
                                } else {
                                    // Example: 10 posts shown and 13 received gives newPosts of 13
                                    // and a count of 3, so the banner reads 3 followed by the
                                    // new_posts text; the list stays unchanged until the banner is
                                    // tapped. A count of 1 uses the one_new_post text instead.
                                    if (data.size() > mPosts.size()) {
                                        newPosts.clear();
                                        newPosts.addAll(data);
                                        iNewPostCount = newPosts.size() - mPosts.size();
                                        String message = iNewPostCount == 1 ? HCApplication.mApplicationContext.getString(R.string.one_new_post) : (iNewPostCount + HCApplication.mApplicationContext.getString(R.string.new_posts));
                                        newPostLabel.setVisibility(View.VISIBLE);
                                        newPostLabel.setText(message);
                                    }
                                    else {
                                        // Same size or fewer posts: the list is swapped in
                                        // silently through updateData with mPosts, and no notify
                                        // call is made in this branch.
                                        mPosts.clear();
                                        mPosts.addAll(data);
                                        adapter.updateData(mPosts);
                                    }
                                }
                            }
                        } else {
                            showPlaceholder();
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    // Scrolls down one pixel and back, leaving the position unchanged, so scroll
                    // handling runs again over the visible cards.
                    recyclerView.smoothScrollBy(0, 1);
                    recyclerView.smoothScrollBy(0, -1);
                }
            });
        }
    }

    /**
     * Full-screen moderation sheet for one post; which buttons show depends on whether the user
     * wrote the post and on whether its author is an admin.
     */
    private void showInapropriateDialog(final Post post, final int pos, boolean isAdmin) {
        final Dialog dialog = new Dialog(getActivity(), R.style.InapropriateDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.inapropriate_sheet);
        // Display width and height size the dialog window to the whole screen.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        dialog.getWindow().setLayout(width, height);

        dialog.show();
        HCTextView btnFlag = (HCTextView) dialog.findViewById(R.id.btn_flag);
        HCTextView btnEdit = (HCTextView) dialog.findViewById(R.id.btn_edit);
        HCTextView btnDelete = (HCTextView) dialog.findViewById(R.id.btn_delete);
        HCTextView btnCancel = (HCTextView) dialog.findViewById(R.id.btn_cancel);
        HCTextView btnBlock = (HCTextView) dialog.findViewById(R.id.btn_block);
        // Button text uses the current event's colour scheme, read from AppSingleton rather than
        // from the colorScheme field.
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            String scheme = AppSingleton.getInstance().getCurrentEvent().getColourScheme();
            if (scheme != null) {
                int c = CommonUtils.parseColor(scheme);
                btnFlag.setTextColor(c);
                btnEdit.setTextColor(c);
                btnDelete.setTextColor(c);
                btnCancel.setTextColor(c);
                btnBlock.setTextColor(c);
            }
        }

        // Own post shows edit and delete; someone else's shows flag, plus block unless that author
        // is an admin. With a null post or user id, the layout's default visibility is kept.
        if (post != null && AppSingleton.getInstance().getProfile().getUserId() != null) {
            if (post.getUser_id().equals(AppSingleton.getInstance().getProfile().getUserId())) {
                btnEdit.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
                btnFlag.setVisibility(View.GONE);
                btnBlock.setVisibility(View.GONE);
            } else {
                btnEdit.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                btnFlag.setVisibility(View.VISIBLE);
                if (isAdmin) {
                    btnBlock.setVisibility(View.GONE);
                } else {
                    btnBlock.setVisibility(View.VISIBLE);
                }
            }
        }

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the post editor in edit mode for this post.
                startActivity(EventNewPostActivity.getIntent(getActivity(), true, post));
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletion goes straight to FireBaseManager; success and failure are only logged
                // here.
                FireBaseManager.getInstance().deletePost(post.getPost_id(), new FireBaseManager.OnCompletionListener() {
                    @Override
                    public void onComplete() {
                        Log.e(TAG, "onComplete: ");
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        Log.e(TAG, "onError: " + errCode + " :  " + errMsg);

                    }
                });
            }
        });

        btnFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A post whose complaints list is non-empty gets an error alert with the
                // complaint_sent text instead of a new complaint.
                if (post.getComplaints().size() > 0) {
                    showComplaintConfirmDialog(HCApplication.mApplicationContext.getString(R.string.error), HCApplication.mApplicationContext.getString(R.string.complaint_sent));
                }
                else {
                    // Confirmation cannot be dismissed by the back key or an outside touch; OK
                    // passes the post to presenter.complaintAction, and a later success surfaces
                    // through showSuccessReport.
                    final OKCancelDialog dlg = new OKCancelDialog(getActivity(), getString(R.string.alret), getString(R.string.complaint_confirm_message), colorScheme);
                    dlg.setCancelable(false);
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                            presenter.complaintAction(post);
                        }
                    });
                    dlg.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });
                    dlg.show();
                }
            }
        });

        btnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final OKCancelDialog dlg = new OKCancelDialog(getActivity(), getString(R.string.alret), getString(R.string.block_user_message), colorScheme);
                dlg.setCancelable(false);
                dlg.setCanceledOnTouchOutside(false);
                dlg.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        // Blocking needs the author's id; without one, OK only closes the dialog.
                        if (post != null && post.getUser_id() != null) {
                            presenter.blockUser(post.getUser_id());
                        }
                    }
                });
                dlg.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Full-screen alert with a title, a message and a single OK button, used for complaint and
     * block outcomes.
     */
    private void showComplaintConfirmDialog(String title, String message) {
        final Dialog alert = new Dialog(getActivity(), R.style.ComplaintConfirmDialogTheme);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setContentView(R.layout.complaint_confirm_alert_layout);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();

        int height = display.getHeight();
        alert.getWindow().setLayout(width, height);
        alert.show();

        HCTextView txtTitle = (HCTextView) alert.findViewById(R.id.txt_title);
        txtTitle.setText(title);
        HCTextView txtMessage = (HCTextView) alert.findViewById(R.id.txt_message);
        txtMessage.setText(message);

        HCTextView btnOk = (HCTextView) alert.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    @Override
    public Page getPage() {
        return mPage;
    }

    //region of interface implementation
    @Override
    public Context getAppContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public void showProgressDialog() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // isAdded is checked inside the runnable because the fragment may detach between
                // posting and running.
                if(isAdded()) {
                    HCDialogsHelper.showProgressDialog(getAppContext(), HCApplication.mApplicationContext.getString(R.string.loading_content));
                }
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        // Dismissal waits 500 ms and then checks that the fragment is still added.
        UIThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAdded()) {
                    HCDialogsHelper.dismissProgressDialog();
                }
            }
        }, 500);
    }

    @Override
    public void notifyNewPost(List<Post> data) {
        // Example: with 2 pending posts, 3 more make 5. The posts are prepended to mPosts without
        // notifying the adapter, and the banner always uses the plural text here.
        iNewPostCount += data.size();
        mPosts.addAll(0, data);
        if (iNewPostCount > 0) {
            newPostLabel.setText(iNewPostCount + HCApplication.mApplicationContext.getString(R.string.new_posts));
            newPostLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyItemUpdate(int index) {
        // Indexes at or past the adapter's item count are ignored.
        if (index < adapter.getItemCount()) {
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void showPlaceholder() {
        // The next non-empty updateData clears this background with setBackground(null).
        recyclerView.setBackgroundResource(R.drawable.eventfeed_placeholder);
    }

    @Override
    public void showSuccessReport() {
        showComplaintConfirmDialog(HCApplication.mApplicationContext.getString(R.string.success), HCApplication.mApplicationContext.getString(R.string.complaint_added));
    }

    @Override
    public void showSuccessBlock() {
        showComplaintConfirmDialog(HCApplication.mApplicationContext.getString(R.string.success), HCApplication.mApplicationContext.getString(R.string.user_blocked));

    }

    @Override
    public void updateHeader(final String descText, final String appName, final String videoUrl, final VimeoVideo vimeoVideo, final boolean isPinned) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isPinned) {
                    header.attachTo(recyclerView);
                    llPinnedPost.setVisibility(View.VISIBLE);
                    userLogo.setImageResource(R.drawable.dimension_data_icon);
                    description.setText(descText);
                    tvAppName.setText(appName);
                    if (vimeoVideo != null && vimeoVideo.getThumbnailUrl() != null) {
                        // Picasso loads the Vimeo thumbnail when one exists; otherwise a grey
                        // drawable fills the slot.
                        Picasso.with(getActivity()).load(vimeoVideo.getThumbnailUrl()).into(ivThumb);
                    } else {
                        ivThumb.setImageDrawable(HCApplication.mApplicationContext.getResources().getDrawable(R.drawable.grey_background));
                    }
                    flVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both paths first mark the video watched; a Vimeo id is preferred,
                            // otherwise the id is taken as the text after the last slash of
                            // videoUrl, so a URL ending in /abc123 opens video abc123.
                            if (vimeoVideo != null && vimeoVideo.getVideoId() != null) {
                                presenter.markVideoWatched(true);
                                startActivity(FullVideoViewerActivity.getIntent(getActivity(), vimeoVideo.getVideoId().toString(), ""));
                            }
                            else {
                                presenter.markVideoWatched(true);
                                String video_id = videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length());
                                startActivity(FullVideoViewerActivity.getIntent(getActivity(), video_id, ""));
                            }
                        }
                    });
                }
                else {
                    header.detach();
                    llPinnedPost.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setAttendee(List<Attendee> data) {
        // Replaces the attendee list that onComplaint uses for its admin lookup.
        mAttendees = data;
    }

    @Override
    public void updateDataBySearch(String query) {
        // Search is handed to the presenter with the raw query.
        presenter.searchPost(query);
    }

    /**
     * Forwards results to the host, which must be an EventMainActivity for the cast to succeed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((EventMainActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    //endregion

    private class AddClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the post editor for a new post, with the edit flag false and no post.
            startActivity(EventNewPostActivity.getIntent(getActivity(), false, null));
        }
    }

    private class PinnedCloseListener implements View.OnClickListener {

        @Override
        public void onClick(View v){
            // Close on the pinned block only tells the presenter that the video was removed; the
            // header is changed here only through updateHeader.
            presenter.markVideoRemoved(true);
        }
    }

    private class OnItemClickListener implements EventFeedAdapter.CardClickListener {
        @Override
        public void onClick(Post post, int pos) {

            // Logs action_taken and post_liked to Mixpanel, then the same two events to Firebase
            // with app and event ids; FEED_ID is added only when the post has an id. The like
            // itself goes to presenter.likeAction.
            MixpanelAPI mixpanel=MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_project_token));
            mixpanel.track(getString(R.string.action_taken));
            mixpanel.track(getString(R.string.post_liked));
            //track the same action with firebase
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle params = new Bundle();
            params.putString("APP_ID", "YOUR_APP_ID");
            params.putString("EVENT_ID",AppSingleton.getInstance().getEventName());
            Bundle postParams = new Bundle();
            postParams.putString("APP_ID", "YOUR_APP_ID");
            postParams.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
            if (post != null && post.getPost_id() != null) {
                postParams.putString("FEED_ID", post.getPost_id());
            }
            analytics.logEvent(getString(R.string.action_taken),params);
            analytics.logEvent(getString(R.string.post_liked),postParams);
            presenter.likeAction(post, pos);
        }

        @Override
        public void onComplaint(final Post post, int pos) {
            // Finds the first attendee whose user id matches the post author and takes that
            // attendee's admin flag; errors on an entry are printed and the scan goes on, and with
            // no attendees or no match the flag stays false.
            boolean admin = false;
            if (mAttendees!=null) {
                for (int i=0; i< mAttendees.size(); i++) {
                    try {
                        if (mAttendees.get(i) != null && mAttendees.get(i).getUserId().equals(post.getUser_id())) {
                            admin = mAttendees.get(i).isAdmin();
                            break;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            showInapropriateDialog(post, pos, admin);
        }
    }

    private class NewPostsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Tapping the banner shows the held list, resets the pending count and hides the
            // banner until more posts arrive.
            mPosts.clear();
            mPosts.addAll(newPosts);
            adapter.updateData(mPosts);
            adapter.notifyDataSetChanged();
            iNewPostCount = 0;
            newPostLabel.setText("");
            newPostLabel.setVisibility(View.GONE);

        }
    }

}
