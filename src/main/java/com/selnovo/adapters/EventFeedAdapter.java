/*
 * Binds a paged list of event posts to feed rows that can play video inline, on top of the
 * AAH_VideosAdapter base. updateData refills the shared data list and sets showedAmount, and
 * getItemCount reports only that many rows. Each onBindViewHolder grows showedAmount by up to
 * PAGE_SIZE once the last shown row binds, so posts are revealed a page at a time. A bind fills
 * the row through the set* helpers, most of which reset the views a recycled row may still show
 * from another post. Clicks either start activities directly or go to the CardClickListener.
 * Delayed UI work is posted through UIThread.
 */
package com.selnovo.adapters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.gson.Gson;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.events.EventAttendeeProfileActivity;
import com.selnovo.activities.events.EventCommentActivity;
import com.selnovo.activities.events.EventPostDetailsActivity;
import com.selnovo.activities.viewers.FullVideoViewerActivity;
import com.selnovo.activities.viewers.VideoViewerActivity;
import com.selnovo.autoplayvideos.AAH_CustomViewHolder;
import com.selnovo.autoplayvideos.AAH_VideosAdapter;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.linkPreview.TextCrawler;
import com.selnovo.models.db.Comment;
import com.selnovo.models.db.Post;
import com.selnovo.models.db.UrlPreview;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.AppUtils;
import com.selnovo.utils.CommonUtils;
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

/**
 * Rows are AAH_CustomViewHolder instances from the base adapter; each is created as the nested
 * ViewHolder, and onBindViewHolder casts it back to reach the row's views.
 */
public class EventFeedAdapter extends AAH_VideosAdapter {
    private static final String TAG = "EventFeedAdapter";
    /**
     * Rows revealed per step: used both for the first load in updateData and for each growth step
     * in onBindViewHolder.
     */
    public static int PAGE_SIZE = 20;
    public int position = 0;
    /**
     * Every post received so far. Only the first showedAmount are bound. updateData refills this
     * same list object rather than replacing it.
     */
    public List<Post> data = new ArrayList<>();
    /**
     * Set to the holder most recently created by onCreateViewHolder.
     */
    ViewHolder lastViewHolder;
    TextCrawler linkCrawler;
    private CardClickListener listener;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Built once in the constructor with the pattern "dd MMM yyy" (day, short month name, year in
     * the default locale) and shared by every setPostDate call.
     */
    private SimpleDateFormat targetFormat;
    /**
     * Row count given to the RecyclerView. updateData and the growth step in onBindViewHolder keep
     * it no larger than data.size().
     */
    private int showedAmount = 0; //By default, out list could be empty
    /**
     * Adapter position that last triggered a growth step, or -1 before any step. A second bind of
     * that same row cannot grow the list again.
     */
    private int iRefreshed = -1;
    boolean refreshing = false;
    /**
     * Colour scheme string of the current event, read once in the constructor; null when there is
     * no event or it has no scheme.
     */
    private String eventcolor;
    /**
     * Profile user id read once in the constructor. setLikeData checks it as a key of a post's
     * likes map to decide the like icon.
     */
    String currentUserId;

    /**
     * Reads the event colour and the user id from AppSingleton only here, so later changes in the
     * singleton do not reach an adapter that already exists.
     */
    public EventFeedAdapter(Context context, CardClickListener cardClickListener) {
        inflater = LayoutInflater.from(context);
        targetFormat = new SimpleDateFormat("dd MMM yyy");
        listener = cardClickListener;
        mContext = context;
        linkCrawler = new TextCrawler();
        if (AppSingleton.getInstance().getCurrentEvent() != null && AppSingleton.getInstance().getCurrentEvent().getColourScheme() != null) {
            eventcolor = AppSingleton.getInstance().getCurrentEvent().getColourScheme();
        }
        if (AppSingleton.getInstance().getProfile() != null && AppSingleton.getInstance().getProfile().getUserId() != null)
            currentUserId = AppSingleton.getInstance().getProfile().getUserId();
    }

    /**
     * Every row uses the same event_post_item layout, so there is one view type.
     */
    @Override
    public AAH_CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.event_post_item, parent, false);
        lastViewHolder = new ViewHolder(view);
        return lastViewHolder;
    }

    /**
     * Fills one row and wires its listeners. Data lookup uses getAdapterPosition(), while the like
     * button captures the position parameter. Any exception in the body hides the card (see the
     * catch).
     */
    @Override
    public void onBindViewHolder(AAH_CustomViewHolder holder, final int position) {

        try {
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.cardView.setVisibility(View.VISIBLE);
            // If the holder has no adapter position, getAdapterPosition() returns -1 and
            // ArrayList.get throws. The catch below then hides the card.
            final Post post = data.get(viewHolder.getAdapterPosition());

            setImgContentPost(viewHolder, post);

            setUserNamePost(viewHolder, post);

            setDescriptionPost(viewHolder, post);

            // The listener captures the post and the position at bind time, and passes them to
            // onComplaint.
            viewHolder.appropriateBtn.setOnClickListener(new AppropriateButtonClickListener(post, viewHolder.getAdapterPosition()));

            setLikeData(viewHolder, post);

            setPostDate(viewHolder, post);

            setListeners(viewHolder, post);

            setLastComment(viewHolder, post);

            // setPreviewData also hides the container when the flag is set but the preview content
            // is null.
            if (post.isUrl_preview()) {
                setPreviewData(viewHolder, post.getPreviewContent());
            } else {
                viewHolder.urlContainer.setVisibility(View.GONE);
            }

            // Only the first video of a post is shown. Setting it as looping and muted on every
            // bind means a recycled row never starts with the previous post's sound.
            if (post.getVideos() != null && !post.getVideos().isEmpty()) {
                viewHolder.setImageUrl(post.getVideos().get(0).getPreviewImageUrl());
                viewHolder.setVideoUrl(post.getVideos().get(0).getLocalUrl());
                viewHolder.setLooping(true);
                viewHolder.getAah_vi().getCustomVideoView().muteVideo();

                // RGB_565 stores 2 bytes per pixel instead of 4, which halves the thumbnail's
                // memory. The load is skipped when there is no preview image URL.
                if (post.getVideos().get(0).getPreviewImageUrl() != null && !post.getVideos().get(0).getPreviewImageUrl().isEmpty())
                    Picasso.with(mContext).load(viewHolder.getImageUrl()).config(Bitmap.Config.RGB_565).into(viewHolder.getAAH_ImageView());

                // Opens the viewer with the row's thumbnail as a shared element named
                // "simple_activity_transition". mContext must be an Activity, or the cast throws
                // when the button is tapped.
                viewHolder.imgFullscreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent viewer_intent = new Intent(mContext, VideoViewerActivity.class);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, viewHolder.getAAH_ImageView(), "simple_activity_transition");
                        viewer_intent.putExtra("url", post.getVideos().get(0).getLocalUrl());
                        viewer_intent.putExtra("FromDoc", false);
                        mContext.startActivity(viewer_intent, options.toBundle());
                    }
                });

                // A tap toggles playback. Pausing shows the play icon at once. Playing hides it
                // one second later, so the icon stays visible briefly as feedback.
                viewHolder.getAah_vi().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder.isPlaying()) {
                            viewHolder.imgPlay.setVisibility(View.VISIBLE);
                            viewHolder.pauseVideo();
                            viewHolder.setPaused(true);
                        } else {
                            UIThread.getInstance().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.imgPlay.setVisibility(View.GONE);
                                }
                            }, 1000);
                            viewHolder.playVideo();
                            viewHolder.setPaused(false);
                        }
                    }
                });

                // holder.muted outlives this bind. ViewHolder.videoStarted reads it to apply the
                // same sound state the next time playback starts.
                viewHolder.imgVol.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (viewHolder.muted) {
                            viewHolder.unmuteVideo();
                            viewHolder.imgVol.setImageResource(R.drawable.ic_unmute);
                        } else {
                            viewHolder.muteVideo();
                            viewHolder.imgVol.setImageResource(R.drawable.ic_mute);
                        }
                        viewHolder.muted = !viewHolder.muted;
                    }
                });

                viewHolder.flVideo.setVisibility(View.VISIBLE);
                // Size the video frame by its orientation, using the device width.
                int w = (int) post.getVideos().get(0).getVideoWidth();
                // Example: a 1080x1920 video has w < h, so it is vertical and gets height 1350. On
                // a 1080-pixel-wide device the width is 1070. A 720x720 video is square and gets
                // 1070 by 1070.
                int h = (int) post.getVideos().get(0).getVideoHeight();
                int targetWidhth = AppUtils.getDeviceDimension(mContext).getWidth() - 10;

                //Vertical video
                if (w < h) {
                    viewHolder.flVideo.getLayoutParams().width = targetWidhth;
                    viewHolder.flVideo.getLayoutParams().height = 1350;
                }
                //Horizontal
                else if (w > h) {
                    viewHolder.flVideo.getLayoutParams().width = targetWidhth;
                    viewHolder.flVideo.getLayoutParams().height = 566;
                }
                //Square video
                else {
                    viewHolder.flVideo.getLayoutParams().width = targetWidhth;
                    viewHolder.flVideo.getLayoutParams().height = targetWidhth;
                }

                // With no remote video URL, the volume and play controls are hidden. Otherwise the
                // volume control is shown.
                if (post.getVideos().get(0).getVideoUrl() == null) {
                    viewHolder.imgVol.setVisibility(View.GONE);
                    viewHolder.imgPlay.setVisibility(View.GONE);
                } else {
                    viewHolder.imgVol.setVisibility(View.VISIBLE);
                    viewHolder.imgVol.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.flVideo.setVisibility(View.GONE);
            }

            // Growth step: it fires when the row at showedAmount - 1 binds and that row is not
            // iRefreshed. Example: data holds 45 posts and showedAmount is 20. Binding row 19
            // gives difference 25, which is at least PAGE_SIZE, so 20 rows are added and
            // showedAmount becomes 40. Binding row 39 then gives difference 5, so showedAmount
            // becomes 45. Binding row 44 gives difference 0, and nothing happens.
            if (viewHolder.getAdapterPosition() >= (showedAmount - 1) && viewHolder.getAdapterPosition() != iRefreshed) {
                iRefreshed = viewHolder.getAdapterPosition();
                // The old count is captured before the increment, because the delayed runnable
                // must insert starting at the first newly revealed row.
                final int previousShowed = showedAmount;
                final int difference = data.size() - showedAmount;
                if (difference > 0) {
                    if (difference >= PAGE_SIZE) {
                        showedAmount += PAGE_SIZE;
                    } else {
                        showedAmount += difference;
                    }
                    HCDialogsHelper.showProgressDialog(mContext, mContext.getString(R.string.loading_content));
                    UIThread.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The count has already grown. This one-second delayed notification
                            // reports every revealed row while the progress dialog stays on
                            // screen, then the dialog is dismissed.
                            notifyItemRangeInserted(previousShowed, Math.min(difference, PAGE_SIZE));
                            HCDialogsHelper.dismissProgressDialog();
                        }
                    }, 1000);
                }

            }
            // For a link containing "vimeo", the text after its last "/" is taken as the video id.
            // A link ending in "/abc" gives "abc", and a link with no slash is used whole. Any
            // other link is opened with ACTION_VIEW. A post with a null link does nothing on tap.
            viewHolder.urlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (post.getLink() != null) {
                        if (post.getLink().contains("vimeo")) {
                            String videoId = post.getLink().substring(post.getLink().lastIndexOf("/", post.getLink().length()) + 1);
                            mContext.startActivity(FullVideoViewerActivity.getIntent(mContext, videoId, post.getPreviewContent().getTitle()));
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(post.getLink()));
                            mContext.startActivity(intent);
                        }
                    }
                }
            });

            // Opens the comments screen, keyed only by the post id.
            viewHolder.ivComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent coment = new Intent(mContext, EventCommentActivity.class);
                    coment.putExtra("postId", post.getPost_id());
                    mContext.startActivity(coment);
                }
            });

            // The adapter does not change the like state itself. The listener receives the post
            // and the bind-time position and must update the data and rebind.
            viewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(post, position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A row that failed part way would show another post's data and act on it.
            ((ViewHolder) holder).cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses two maps. getLikes is keyed by user id and answers whether the current user liked the
     * post. getLikes_by_user maps user id to display name and supplies the name text. When both
     * are present, non-empty and the same size, the name of the last key in getLikes_by_user's
     * iteration order is shown after one second. Otherwise a plain count is shown. The icon is
     * filled and tinted for the current user's like, and plain with a fixed tint otherwise.
     */
    private void setLikeData(final ViewHolder holder, final Post post) {
        // A recycled row may have hidden the like text for an earlier post.
        holder.tvLikeUser.setVisibility(View.VISIBLE);
        // Set before any delayed text is posted. An earlier runnable for a different post then
        // sees a mismatch and leaves the text alone.
        holder.likePost = post;
        if (post.getLikes() != null && post.getLikes_by_user() != null) {
            holder.llLike.setVisibility(View.VISIBLE);
            if (post.getLikes().size() != 0 && post.getLikes_by_user().size() != 0 && post.getLikes().size() == post.getLikes_by_user().size()) {
                final String lastLikerId = (String) post.getLikes_by_user().keySet().toArray()[post.getLikes_by_user().size() - 1];
                //check a likes greater than 1;
                if (post.getLikes().size() > 1) {
                    // The name text appears after a one-second delay, unless the row shows
                    // another post by then. Example: three likers show "<name> and 2 others".
                    UIThread.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.likePost == post) holder.tvLikeUser.setText(post.getLikes_by_user().get(lastLikerId) + " and " + (post.getLikes_by_user().size() - 1) + " others");
                        }
                    }, 1000);
                } else {
                    UIThread.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.likePost == post) holder.tvLikeUser.setText(post.getLikes_by_user().get(lastLikerId));
                        }
                    }, 1000);
                }
            } else if (post.getLikes().size() != 0) {
                holder.tvLikeUser.setText("" + post.getLikes().size()); //Show total number of linkes
            } else if (post.getLikes_by_user().size() != 0) {
                holder.tvLikeUser.setText("" + post.getLikes_by_user().size());
            } else {
                holder.tvLikeUser.setVisibility(View.GONE);
            }

            //check if current user was liked post?
            if (post.getLikes().containsKey(currentUserId)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.likeBtn.setImageResource(R.drawable.like_icon_filled);
                    holder.likeBtn.setImageTintList(CommonUtils.getColorStateList(eventcolor));
                } else {
                    holder.likeBtn.setImageResource(R.drawable.like_icon_filled);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.likeBtn.setImageResource(R.drawable.like_icon);
                    holder.likeBtn.setImageTintList(CommonUtils.getColorStateList("#4F5254"));
                } else {
                    holder.likeBtn.setImageResource(R.drawable.like_icon);
                }
            }

        } else {
            // Reached when either map is null. The text then falls back to the size of whichever
            // map is present, and the like row is hidden only when neither map has entries.
            holder.llLike.setVisibility(View.VISIBLE);
            if (post.getLikes() != null && post.getLikes().size() != 0) {
                holder.tvLikeUser.setText("" + post.getLikes().size());
                if (post.getLikes().containsKey(currentUserId)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.likeBtn.setImageResource(R.drawable.like_icon_filled);
                        holder.likeBtn.setImageTintList(CommonUtils.getColorStateList(eventcolor));
                    } else {
                        holder.likeBtn.setImageResource(R.drawable.like_icon_filled);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.likeBtn.setImageResource(R.drawable.like_icon);
                        holder.likeBtn.setImageTintList(CommonUtils.getColorStateList("#4F5254"));
                    } else {
                        holder.likeBtn.setImageResource(R.drawable.like_icon);
                    }
                }

            } else if (post.getLikes_by_user() != null && post.getLikes_by_user() != null) {
                holder.tvLikeUser.setText("" + post.getLikes_by_user().size());
                if (post.getLikes().containsKey(currentUserId)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.likeBtn.setImageResource(R.drawable.like_icon_filled);
                        holder.likeBtn.setImageTintList(CommonUtils.getColorStateList(eventcolor));
                    } else {
                        holder.likeBtn.setImageResource(R.drawable.like_icon_filled);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.likeBtn.setImageResource(R.drawable.like_icon);
                        holder.likeBtn.setImageTintList(CommonUtils.getColorStateList("#4F5254"));
                    } else {
                        holder.likeBtn.setImageResource(R.drawable.like_icon);
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.likeBtn.setImageResource(R.drawable.like_icon);
                    holder.likeBtn.setImageTintList(CommonUtils.getColorStateList("#4F5254"));
                } else {
                    holder.likeBtn.setImageResource(R.drawable.like_icon);
                }
                holder.llLike.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows a link preview: title and link text when non-empty, and then one of three image cases.
     * Log output goes at error level for every preview bound.
     */
    private void setPreviewData(final ViewHolder holder, final UrlPreview data) {

        if (data != null) {

            Log.e(TAG, "setPreviewData: " + holder.getAdapterPosition());
            Log.e(TAG, "setPreviewData: Preview" + data.getTitle());

            holder.urlContainer.setVisibility(View.VISIBLE);
            if (data.getTitle() != null && !data.getTitle().isEmpty()) {
                holder.urlTitle.setVisibility(View.VISIBLE);
                holder.urlTitle.setText(data.getTitle());
            } else
                holder.urlTitle.setVisibility(View.GONE);

            if (data.getLink() != null && !data.getLink().isEmpty()) {
                holder.urlLink.setVisibility(View.VISIBLE);
                holder.urlLink.setText(data.getLink());
            } else
                holder.urlLink.setVisibility(View.GONE);

            if (data.getImgUrl() != null && !data.getImgUrl().isEmpty()) {
                // The Target is stored in holder.previewTarget before Picasso gets it, for the
                // reason given on that field.
                Picasso.with(mContext).load(data.getImgUrl()).into(holder.previewTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // A bitmap more than 50 pixels wider than it is tall is shown as a banner
                        // image. Example: 600x300 gives 600 > 350, so it is a banner. 300x280
                        // gives 300 > 330, which is false, so the image is loaded again into the
                        // small logo view with the www_icon placeholder.
                        if (bitmap.getWidth() > bitmap.getHeight() + 50) {
                            holder.urlImg.setVisibility(View.VISIBLE);
                            holder.urlImg.setImageBitmap(bitmap);
                            holder.urlLogo.setVisibility(View.GONE);
                        } else {
                            Picasso.with(mContext).load(data.getImgUrl()).placeholder(R.drawable.www_icon).error(R.drawable.www_icon).into(holder.urlLogo);
                            holder.urlImg.setVisibility(View.GONE);
                            holder.urlLogo.setVisibility(View.VISIBLE);
                        }
                    }

                    // A failed load leaves both image views as they were.
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            } else if (data.getLogo() != null && !data.getLogo().isEmpty()) {
                holder.urlImg.setVisibility(View.GONE);
                holder.urlLogo.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(data.getLogo()).placeholder(R.drawable.www_icon).error(R.drawable.www_icon).into(holder.urlLogo);
            } else {
                holder.urlLogo.setVisibility(View.GONE);
                holder.urlImg.setVisibility(View.GONE);
            }
        } else {
            holder.urlContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Shows only the last comment in the list: the name in bold, then a dash, then the text in a
     * fixed grey through Html.fromHtml. A null comments list throws here, and the bind's catch
     * then hides the card.
     */
    private void setLastComment(final ViewHolder holder, Post post) {
        if (post.getComments().isEmpty()) {
            holder.lastComment.setVisibility(View.GONE);
        } else {
            Comment comment = post.getComments().get(post.getComments().size() - 1);
            holder.lastComment.setVisibility(View.VISIBLE);
            holder.tvlastComment.setText(Html.fromHtml("<b>" + htmlEncode(comment.getFullName()) + "</b>" + " - " + "<font color=#757575>" + htmlEncode(comment.getText()) + "</font>"));
        }

    }

    /**
     * Escapes user text before it is wrapped in HTML tags, so characters such as < and & in a name
     * or comment show literally. Example: "a<b" becomes "a&lt;b". A null value becomes the literal
     * text "null".
     */
    private static String htmlEncode(String value) {
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    /**
     * The position argument is passed along, but CardViewClickListener does not keep it.
     */
    private void setListeners(ViewHolder holder, Post post) {
        holder.cardView.setOnClickListener(new CardViewClickListener(post, holder.getAdapterPosition()));
    }

    /**
     * Fills the avatar and the first picture of the post. The picture is loaded by the image
     * loader into the hidden userContent view, and the loading listener copies the bitmap into
     * squareImage, which is the view actually shown.
     */
    private void setImgContentPost(final ViewHolder holder, final Post post) {

        String avatar = post.getAvatar_small();
        holder.userContent.setVisibility(View.GONE);

        // A null or empty avatar URL shows the placeholder circle with the initials that
        // CommonUtils.getShortcutsUserName builds from the full name.
        if (avatar != null && avatar.isEmpty() || avatar == null) {
            holder.userLogo.setVisibility(View.GONE);
            holder.userLogoPlaceHolder.setVisibility(View.VISIBLE);
            holder.userLogoName.setText(CommonUtils.getShortcutsUserName(post.getFull_name()));
        } else {
            holder.userLogo.setVisibility(View.VISIBLE);
            holder.userLogoPlaceHolder.setVisibility(View.GONE);
            HCApplication.getImageLoader().displayImage(avatar, holder.userLogo, HCApplication.getDisplayImageOptionsCircle());
        }

        if (post.getPictures() != null && !post.getPictures().isEmpty()) {

            holder.squareImage.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);

            // Same sizing rule as the video frame: vertical 1350 high, horizontal 566 high, square
            // as high as it is wide, always device width minus 10.
            int w = (int) post.getPictures().get(0).getPictureWidth();
            int h = (int) post.getPictures().get(0).getPictureHeight();
            int targetWidhth = AppUtils.getDeviceDimension(mContext).getWidth() - 10;

            //Vertical image
            if (w < h) {
                holder.squareImage.getLayoutParams().width = targetWidhth;
                holder.squareImage.getLayoutParams().height = 1350;
            }
            //Horizontal
            else if (w > h) {
                holder.squareImage.getLayoutParams().width = targetWidhth;
                holder.squareImage.getLayoutParams().height = 566;
            }
            //Square Image
            else {
                holder.squareImage.getLayoutParams().width = targetWidhth;
                holder.squareImage.getLayoutParams().height = targetWidhth;
            }

            HCApplication.getImageLoader().displayImage(post.getPictures().get(0).getPictureUrl().trim(), holder.userContent, HCApplication
                    .getFeedImageOption(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // Blanks the recycled image first, so the previous post's picture is not
                    // visible while this one loads.
                    holder.squareImage.setImageResource(R.drawable.empty_white_rectangle);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // A failed load removes the picture area entirely, not just the spinner.
                    holder.squareImage.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        holder.squareImage.setImageBitmap(bitmap);
                        // Fades the picture in over 500 ms. The spinner is hidden whether or not a
                        // bitmap arrived.
                        ObjectAnimator.ofFloat(holder.squareImage, View.ALPHA, 0.0f, 1.0f).setDuration(500).start();
                    }
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    // The row may now belong to another post, whose views must stay as it set them.
                }
            });
        } else {
            // Clearing the drawable stops a recycled row from keeping the previous post's bitmap.
            holder.squareImage.setVisibility(View.GONE);
            holder.squareImage.setImageDrawable(null);
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The name is set only when it is non-null.
     */
    private void setUserNamePost(final ViewHolder holder, Post post) {
        if (post.getFull_name() != null) {
            holder.userFullName.setText(post.getFull_name());
        }
    }

    private void setDescriptionPost(final ViewHolder postHolder, final Post post) {

        if (post.getText() != null && !post.getText().isEmpty()) {
            postHolder.postDescription.setVisibility(View.VISIBLE);

            if (post.getMentions() != null && !post.getMentions().isEmpty()) {
                final HashMap<String, String> stringHashMapIndex = new HashMap<>();
                for (int i = 0; i < post.getMentions().size(); i++) {
                    // Each mention is searched for in the stripped text, because span offsets must
                    // match the string that is actually displayed. Only the first occurrence
                    // counts. A user mentioned by two entries keeps the range of the later entry,
                    // since the map is keyed by user id. Example: in "hi @Ann" the mention "@Ann"
                    // maps to "3:7".
                    if (post.getText().contains(post.getMentions().get(i).getMentionText())) {
                        Pattern p = Pattern.compile(Pattern.quote(post.getMentions().get(i).getMentionText()));
                        Matcher m = p.matcher(post.getText().replaceAll("https://|http://", "").replaceAll("Www\\.|www\\.", ""));
                        if (m.find()) {
                            stringHashMapIndex.put(post.getMentions().get(i).getUserId(), m.start() + ":" + m.end());
                        }
                    }
                }

                String text = post.getText().replaceAll("https://|http://", "").replaceAll("Www\\.|www\\.", "");
                SpannableString spannableString = new SpannableString(text);

                for (final String mentionId : stringHashMapIndex.keySet()) {
                    // The range was stored as "start:end" and is split back into the two span
                    // offsets here.
                    String[] stringIndex = stringHashMapIndex.get(mentionId).split(":");
                    ClickableSpan myActivityLauncher = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            // Mention taps reach this span because the holder sets
                            // LinkMovementMethod on postDescription.
                            mContext.startActivity(EventAttendeeProfileActivity.getIntent(mContext, mentionId));
                        }
                    };
                    spannableString.setSpan(myActivityLauncher, Integer.parseInt(stringIndex[0]), Integer
                            .parseInt(stringIndex[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Text containing the fixed app-update notice is never shown, with or without
                // mentions.
                if (spannableString.toString().contains("To view this content, please update your app to the latest version.")) {
                    postHolder.postDescription.setVisibility(View.GONE);
                } else {
                    postHolder.postDescription.setVisibility(View.VISIBLE);
                    postHolder.postDescription.setText(spannableString);
                }

            } else {
                if (post.getText().contains("To view this content, please update your app to the latest version.")) {
                    postHolder.postDescription.setVisibility(View.GONE);
                } else {
                    postHolder.postDescription.setVisibility(View.VISIBLE);
                    postHolder.postDescription.setText(post.getText().replaceAll("https://|http://", "").replaceAll("Www\\.|www\\.", ""));
                }
            }

            if (eventcolor != null) {
                postHolder.postDescription.setLinkTextColor(Color.parseColor(eventcolor));
            }
            // Posts with media, text of 90 or more characters, or a filled link preview use
            // regular 14sp text. A short text-only post uses light 20sp text so it fills the card.
            // The typeface is loaded from assets on every bind.
            boolean hasMediaOrLongText = (post.getPictures() != null && !post.getPictures().isEmpty()) || (post.getVideos() != null && !post.getVideos
                    ().isEmpty()) || post.getText().length() >= 90;
            if (hasMediaOrLongText) {
                Typeface customFont = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.roboto_regular));
                postHolder.postDescription.setTypeface(customFont);
                postHolder.postDescription.setTextSize(14);
            } else if (post.isUrl_preview() && post.getPreviewContent() != null) {
                Typeface customFont = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.roboto_regular));
                postHolder.postDescription.setTypeface(customFont);
                postHolder.postDescription.setTextSize(14);
            } else {
                Typeface customFont = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.roboto_light));
                postHolder.postDescription.setTypeface(customFont);
                postHolder.postDescription.setTextSize(20);
            }

            if (post.isUrl_preview() && post.getPreviewContent() == null && !post.getText().contains("To view this content, please update your app to the latest version.")) {
                postHolder.postDescription.setVisibility(View.VISIBLE);
            } else if (post.isUrl_preview() && post.getPreviewContent() != null) {
                // With a null link, the visibility chosen above is kept.
                if (post.getLink() != null) {
                    List<String> links = pullLinks(post.getText());

                    if (links.size() > 1) {
                        postHolder.postDescription.setVisibility(View.VISIBLE);
                    } else if (links.size() == 1) {
                        if (links.get(0).equals(post.getText().trim()) && post.isUrl_preview()) {
                            postHolder.postDescription.setVisibility(View.GONE);
                        } else {
                            postHolder.postDescription.setVisibility(View.VISIBLE);
                        }

                    } else {
                        postHolder.postDescription.setVisibility(View.VISIBLE);
                    }
                }
            } else if (!post.getText().contains("To view this content, please update your app to the latest version.")) {
                postHolder.postDescription.setVisibility(View.VISIBLE);
            }

        } else {
            postHolder.postDescription.setVisibility(View.GONE);
        }

    }

    /**
     * Returns every URL-like substring in order: an optional scheme or "//", optional user info,
     * then a host made of dotted labels ending in a 2 to 6 letter or numeric label, or
     * "localhost", with an optional port and path. Text with no match gives an empty list. A match
     * wrapped in parentheses loses them.
     */
    private ArrayList<String> pullLinks(String text) {

        ArrayList<String> links = new ArrayList<String>();
        String regex = "((((f|ht)tps?:)?//)?([a-zA-Z0-9!#$%&'*+-/=?^_`{|}~]+(:[^ @:]+)?@)?((([a-zA-Z0-9\\-]{1,255}|xn--[a-zA-Z0-9\\-]+)\\.)+(xn--[a-zA-Z0-9\\-]+|[a-zA-Z]{2,6}|\\d{1,3})|localhost|(%[0-9a-fA-F]{2})+|[0-9]+)(:[0-9]{1,5})?([/\\?][^ \\s/]*)*)";

        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        Matcher m = p.matcher(text);
        while (m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links.add(urlStr);
        }

        return links;
    }

    /**
     * getCreated_at() is passed to Date(long), which reads it as milliseconds since the epoch.
     */
    private void setPostDate(ViewHolder postHolder, Post post) {
        postHolder.postDate.setText(targetFormat.format(new Date(post.getCreated_at())));
    }

    /**
     * Returns only the revealed count, not data.size(). This is what makes the page-by-page reveal
     * in onBindViewHolder work.
     */
    @Override
    public int getItemCount() {
        return showedAmount;
    }

    /**
     * The id is the row position, so it names a slot in the list rather than a particular post.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Updates the adapter's item list.
     */
    public void updateData(List<Post> items) {

        // A null list is ignored. The first load shows at most PAGE_SIZE rows. A larger list adds
        // its growth to the current count, so new posts appear without hiding older ones. Example:
        // 30 posts with 20 shown, updated to 33, gives 23. A list of the same size or smaller
        // shows every row.
        if (items != null) {

            if (data.size() == 0) {
                //initial loading
                showedAmount = items.size() < PAGE_SIZE ? items.size() : PAGE_SIZE;
            } else if (items.size() > data.size()) {
                //refresh to update latest post;
                showedAmount = showedAmount + (items.size() - data.size());
            } else {
                //Replace the whole data
                showedAmount = items.size();
            }
            // addAll copies the elements into the adapter's own list, so later changes to the
            // caller's list do not reach the rows.
            data.clear();
            notifyItemRangeRemoved(0, data.size() - 1);
            data.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Opens the post details with the post id and the preview serialized to JSON by Gson, or null
     * when there is no preview. It acts only when a CardClickListener was supplied, though it
     * never calls it.
     */
    private class CardViewClickListener implements View.OnClickListener {

        private Post post;

        public CardViewClickListener(Post post, int pos) {
            this.post = post;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                mContext.startActivity(EventPostDetailsActivity.getIntent(mContext, post.getPost_id(),
                        post.getPreviewContent() == null ? null : new Gson().toJson(post.getPreviewContent())));
            }
        }
    }

    /**
     * Forwards an inappropriate-content tap to onComplaint with the post and the position captured
     * at bind time.
     */
    private class AppropriateButtonClickListener implements View.OnClickListener {

        private Post post;
        private int pos;

        public AppropriateButtonClickListener(Post post, int pos) {
            this.post = post;
            this.pos = pos;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onComplaint(post, pos);
            }
        }
    }

    /**
     * Callbacks for the owning screen: onClick comes from the like button and onComplaint from the
     * inappropriate-content button.
     */
    public interface CardClickListener {
        void onClick(Post tab, int pos);

        void onComplaint(Post tab, int pos);
    }


    /**
     * Looks up every view once per row. It also keeps per-row state that outlives a single bind:
     * the sound state, the preview target and the post whose likes are shown.
     */
    public static final class ViewHolder extends AAH_CustomViewHolder {

        private ImageView userLogo;
        /**
         * Starts true, so a row plays muted until the volume button is tapped. The tapped state
         * stays with the row, not with the post.
         */
        boolean muted = true;
        private ImageView userContent;
        private TextView userLogoName;
        private View userLogoPlaceHolder;
        private View appropriateBtn;
        private TextView userFullName;
        private TextView postDate;
        private TextView postDescription;
        private LinearLayout urlContainer;
        private TextView urlTitle;
        private TextView urlLink;
        private ImageView urlImg;
        /** Picasso holds a target only weakly, so the row keeps its preview target alive. */
        private Target previewTarget;
        /** The post whose likes the row shows, so a delayed like text for another post is dropped. */
        private Post likePost;
        private ImageView urlLogo;
        private ProgressBar progressBar;
        private ImageView squareImage;
        private CardView cardView;
        private View lastComment;
        private TextView tvlastComment;
        private ImageView ivComment;
        private ImageView likeBtn;
        private LinearLayout llLike;
        private HCTextView tvLikeUser;
        private TextView likeCount;
        private FrameLayout flVideo;
        private ImageView imgVol;
        private ImageView imgFullscreen;
        private ImageView imgPlay;

        public ViewHolder(View itemView) {
            super(itemView);
            userLogoName = (TextView) itemView.findViewById(R.id.logo_placeholder);
            userLogoPlaceHolder = itemView.findViewById(R.id.logo_placeholder_bg);
            appropriateBtn = itemView.findViewById(R.id.btn_inappropriate);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            squareImage = (ImageView) itemView.findViewById(R.id.square_image_post);
            userLogo = (ImageView) itemView.findViewById(R.id.logo_user);
            userContent = (ImageView) itemView.findViewById(R.id.post_content);
            userFullName = (TextView) itemView.findViewById(R.id.user_full_name);
            postDate = (TextView) itemView.findViewById(R.id.post_date);
            postDescription = (TextView) itemView.findViewById(R.id.description);
            lastComment = itemView.findViewById(R.id.last_comment);
            tvlastComment = (TextView) itemView.findViewById(R.id.tv_last_comment);
            urlContainer = (LinearLayout) itemView.findViewById(R.id.urlContainer);
            urlImg = (ImageView) itemView.findViewById(R.id.urlImg);
            urlLogo = (ImageView) itemView.findViewById(R.id.urlLogo);
            urlTitle = (TextView) itemView.findViewById(R.id.urlTitle);
            urlLink = (TextView) itemView.findViewById(R.id.urlLink);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            ivComment = (ImageView) itemView.findViewById(R.id.comment_img);
            likeBtn = (ImageView) itemView.findViewById(R.id.like_img);
            llLike = (LinearLayout) itemView.findViewById(R.id.llLike);
            tvLikeUser = (HCTextView) itemView.findViewById(R.id.tvLikeUser);

            flVideo = (FrameLayout) itemView.findViewById(R.id.flVideo);
            imgVol = (ImageView) itemView.findViewById(R.id.img_vol);
            imgFullscreen = (ImageView) itemView.findViewById(R.id.img_fullscreen);
            imgPlay = (ImageView) itemView.findViewById(R.id.img_play);

            // Replaces the progress bar's indeterminate drawable with a 100x100 dark grey
            // DoubleBounce spinner.
            DoubleBounce doubleBounce = new DoubleBounce();
            doubleBounce.setBounds(0, 0, 100, 100);
            doubleBounce.setColor(Color.DKGRAY);
            progressBar.setIndeterminateDrawable(doubleBounce);

            // Needed for the mention ClickableSpans in the description to receive taps.
            postDescription.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Shows the pause icon, then applies the row's muted flag to the player. The matching
         * volume icon change is posted through UIThread.
         */
        @Override
        public void videoStarted() {
            super.videoStarted();
            imgPlay.setImageResource(R.drawable.ic_pause);
            if (muted) {
                muteVideo();
                UIThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        imgVol.setImageResource(R.drawable.ic_mute);
                    }
                });
            } else {
                unmuteVideo();
                UIThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        imgVol.setImageResource(R.drawable.ic_unmute);
                    }
                });
            }
        }

        /**
         * Every pause, whether from the tap handler or any other caller, switches the overlay back
         * to the play icon.
         */
        @Override
        public void pauseVideo() {
            super.pauseVideo();
            imgPlay.setImageResource(R.drawable.ic_play);
        }
    }

}
