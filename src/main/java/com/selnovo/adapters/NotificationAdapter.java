/*
 * Shows a list of HCNotification rows that can be swiped to delete. getItemViewType maps each
 * notification's type string to one of five row kinds, and onCreateViewHolder and onBindViewHolder
 * give each kind its own holder, time text, read-state colour, icon and click handlers. Tapping a
 * row or its show-more control asks the callback to mark it read; only on success is the model's
 * viewed flag set and the row rebound. Swipe-delete passes the notification id to the hosting
 * EventNotificationsActivity and then updates the list. Swap and rating rows fill their headers
 * from attendee or session data that arrives later, and isBoundTo drops replies once the holder
 * shows another notification. The Context must be an EventNotificationsActivity, because the
 * delete and rating paths cast it.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.selnovo.R;
import com.selnovo.activities.events.EventNotificationsActivity;
import com.selnovo.comparators.NotificationComparator;
import com.selnovo.holders.impl.InviteNotificationViewHolder;
import com.selnovo.holders.impl.RatingNotificationViewHolder;
import com.selnovo.holders.impl.SimpleNotificationViewHolder;
import com.selnovo.holders.impl.SwapNotificationViewHolder;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.HCNotification;
import com.selnovo.models.db.Session;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IAttendeeDetailPresenter;
import com.selnovo.presenters.interfaces.IEventSessionPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Notification adapter class to set recycler view adapter for notifications
 */
public class NotificationAdapter extends RecyclerSwipeAdapter implements RatingNotificationViewHolder.OnRatingNotificationActionCallback {
    /**
     * Log tag, used only by updateData.
     */
    private static final String TAG = "NotificationAdapter";
    /**
     * Rows in display order, where a row's index is both its adapter position and its item id.
     * With the three-argument constructor this is the caller's own list object, so updateData also
     * changes the caller's list.
     */
    private List<HCNotification> items;
    /**
     * Used to inflate rows, read colours and strings, load images with Picasso and call the
     * hosting activity. The delete and rating paths cast it to EventNotificationsActivity outside
     * any try, so any other Context makes those taps throw ClassCastException.
     */
    private Context context;
    /**
     * Receives read, accept, decline and feedback actions from the row listeners and from onRated,
     * so it must be non-null by the time a row is tapped.
     */
    private OnNotificationActionCallback callback;
    private SimpleDateFormat sdf;
    /**
     * Small app icon URL, looked up once at construction and drawn on invite (type 2) and generic
     * (type 5) rows. When it is null or empty those rows show the bundled notification_icon
     * instead.
     */
    private String icon;

    /**
     * Notification adapter constructor
     *
     * @param c        activity context
     * @param callback callback interface
     */
    public NotificationAdapter(Context c, OnNotificationActionCallback callback) {
        // Starts empty, so getItemCount is 0 until updateData supplies rows.
        this.items = new ArrayList<>();
        this.context = c;
        this.callback = callback;
        this.sdf = new SimpleDateFormat("dd MMM yyy hh:mm a");
        // icon stays null when there is no current event. When that event has no small icon the stored one is used.
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            icon = AppSingleton.getInstance().getCurrentEvent().getAppIconSmall();
            if (icon == null) {
                AuthPreferences authPreferences = new AuthPreferences(c);
                icon = authPreferences.getAppSmallIcon();
            }
        }
        // Called in the constructor, before the adapter is attached and has observers, because
        // RecyclerView.Adapter does not allow this call later. The ids themselves come from
        // getItemId.
        setHasStableIds(true);
    }

    /**
     * Notification adapter constructor
     *
     * @param c        activity context
     * @param callback callback interface
     * @param items    list of notifications
     */
    public NotificationAdapter(Context c, OnNotificationActionCallback callback, List<HCNotification> items) {
        // The caller's list is kept by reference, not copied, and sorted in place with
        // NotificationComparator. A null list is stored as it is, and any exception during sorting
        // is only printed.
        try {
            this.items = items;
            if (this.items != null && !this.items.isEmpty()) {
                try {
                    //Sort the notifications
                    Collections.sort(this.items, new NotificationComparator());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.context = c;
        this.callback = callback;
        this.sdf = new SimpleDateFormat("dd MMM yyy hh:mm a");
        // Same icon lookup as the two-argument constructor: the event's small icon first, then the
        // one held in AuthPreferences, and null when there is no current event.
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            icon = AppSingleton.getInstance().getCurrentEvent().getAppIconSmall();
            if (icon == null) {
                AuthPreferences authPreferences = new AuthPreferences(c);
                icon = authPreferences.getAppSmallIcon();
            }
        }
        setHasStableIds(true);
    }

    /**
     * Strings are compared ignoring case, so "Contact Swap" gives 1 and "session rating" gives 3.
     * "CONTACT SWAP APPROVED" and any string not listed both give 2, the invite row. A position
     * past the end, or a null entry, keeps type 0: onCreateViewHolder inflates an invite row for
     * it, and onBindViewHolder binds nothing into it.
     */
    @Override
    public int getItemViewType(int position) {
        // Used to show different types of rows in notifications
        int type = 0;
        if (items.size() > 0 && position < items.size()) {
            HCNotification notification = items.get(position);
            if (notification != null) {
                // The checks run in order, so the exact string "CONTACT SWAP" matches here first
                // and never reaches the "CONTACT SWAP APPROVED" test.
                if (notification.getType().equalsIgnoreCase("CONTACT SWAP")) {
                    type = 1;
                } else if (notification.getType().equalsIgnoreCase("CONTACT SWAP APPROVED")) {
                    type = 2;
                } else if (notification.getType().equalsIgnoreCase("SESSION RATING")) {
                    type = 3;
                } else if (notification.getType().equalsIgnoreCase("EVENT RATING")) {
                    type = 4;
                } else if (notification.getType().equalsIgnoreCase("MESSAGE")) {
                    type = 5;
                } else {
                    type = 2;
                }
            }
        }


        return type;
    }

    /**
     * Each view type gets its own layout and holder class. Types 2 and 4 and the default all use
     * the invite layout and InviteNotificationViewHolder, so onBindViewHolder tells feedback rows
     * from invite rows only by the type number. Only the rating holder is also given the context.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View inflate;
        switch (viewType) {
            case 1:
                // for contact detail swap request
                inflate = LayoutInflater.from(context).inflate(R.layout.swap_notification_cv_item, parent, false);
                holder = new SwapNotificationViewHolder(inflate);
                break;
            case 2:
                // for detail swap approved
                inflate = LayoutInflater.from(context).inflate(R.layout.invite_notification_cv_item, parent, false);
                holder = new InviteNotificationViewHolder(inflate);
                break;
            case 3:
                // for session rating
                inflate = LayoutInflater.from(context).inflate(R.layout.rating_notification_cv_item, parent, false);
                holder = new RatingNotificationViewHolder(inflate, context);
                break;
            case 4:
                // for sending feedback for events
                inflate = LayoutInflater.from(context).inflate(R.layout.invite_notification_cv_item, parent, false);
                holder = new InviteNotificationViewHolder(inflate);
                break;
            case 5:
                // generic notification
                inflate = LayoutInflater.from(context).inflate(R.layout.simple_notification_cv_item, parent, false);
                holder = new SimpleNotificationViewHolder(inflate);
                break;
            default:
                inflate = LayoutInflater.from(context).inflate(R.layout.invite_notification_cv_item, parent, false);
                holder = new InviteNotificationViewHolder(inflate);
        }
        return holder;
    }

    /**
     * The id is just the position, so row 3 has id 3. onBindViewHolder casts it back to int and
     * uses it as the key under which the swipe manager tracks that row's swipe layout.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Works out the view type again for this position and casts the holder to the class
     * onCreateViewHolder made for it. A mismatch throws ClassCastException, which each branch
     * catches and prints, and the row then keeps whatever it showed before. Every listener is
     * replaced on each bind and captures this notification together with the position at bind
     * time.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Positions outside items do nothing; so does view type 0, because no branch below handles
        // it.
        if (items.size() > 0 && position < items.size()) {
            HCNotification notification = items.get(position);
            int viewType = getItemViewType(position);
            if (viewType == 1) {
                try {
                    //Notification type is swap
                    final SwapNotificationViewHolder swapHolder = (SwapNotificationViewHolder) holder;
                    // A createdAt of -1 means there is no time to show. The time view is then
                    // hidden, which also hides the dot set further down.
                    if (notification.getCreatedAt() != -1) {
                        swapHolder.time.setVisibility(View.VISIBLE);
                        // getTimeAgoForNotification turns the createdAt value into relative text
                        // for the time label.
                        swapHolder.time.setText(CommonUtils.getTimeAgoForNotification(notification.getCreatedAt()));
                    } else {
                        swapHolder.time.setVisibility(View.GONE);
                    }

                    // Viewed rows get app_builder_color and unread rows white. Because holders are
                    // recycled, the colour is set on every bind, in both cases.
                    if (notification.isViewed()) {
                        swapHolder.parentView.setBackgroundColor(context.getResources().getColor(R.color.app_builder_color));
                    } else {
                        swapHolder.parentView.setBackgroundColor(context.getResources().getColor(R.color.tw__solid_white));
                    }

                    // The adapter's shared swipe manager is captured by the delete listener below.
                    final SwipeItemRecyclerMangerImpl swipeManager = mItemManger;
                    // Swipe-delete removes this row's layout from the manager's shown set, finds
                    // the id at the holder's current position and passes it to the activity's
                    // notificationDecline. The list update is then posted to the UI thread, so it
                    // runs after this click handler returns.
                    swapHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            swipeManager.removeShownLayouts(swapHolder.swipeLayout);
                            // The position is read when the row is tapped. If the row has already
                            // left the adapter, it is NO_POSITION (-1) and getNotificationId
                            // throws.
                            final String notificationId = getNotificationId(swapHolder.getAdapterPosition());
                            ((EventNotificationsActivity) context).notificationDecline(notificationId);

                            UIThread.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // position is the value captured at bind time. A row bound at
                                    // 0 gets a full refresh; any other row gets a removal notice
                                    // at its current adapter position, and then every open swipe
                                    // layout is closed.
                                    if (position == 0) {
                                        notifyDataSetChanged();
                                    } else {
                                        // close all item
                                        removeItem(swapHolder.getAdapterPosition());
                                        swipeManager.closeAllItems();
                                    }
                                }
                            });
                        }
                    });

                    // Show more starts the read call only when the notification is not viewed yet.
                    // The flag changes only when the callback reports completion, and
                    // notifyItemChanged then rebinds the row so its background turns to the viewed
                    // colour.
                    swapHolder.showmore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (!notification.isViewed()) {
                                callback.onRead(notification.getNotificationId(), new FireBaseManager.OnCompletionListener() {
                                    @Override
                                    public void onComplete() {
                                        notification.setViewed(true);
                                        // Uses the holder's current position, because the row may
                                        // have moved while the read call was pending.
                                        notifyItemChanged(holder.getAdapterPosition());
                                    }

                                    @Override
                                    public void onError(String code, String message) {
                                        // The flag is set back to false, so the next tap on this
                                        // row sends the read call again.
                                        notification.setViewed(false);
                                    }
                                });
                            }

                            // The expanded state is kept on the header view, so it stays with the
                            // recycled holder rather than with the notification. Expanding also
                            // shows the swap card, and the label switches between show less and
                            // show more.
                            if (!swapHolder.header.isExpanded()) {
                                swapHolder.header.expand();
                                swapHolder.swapCard.setVisibility(View.VISIBLE);
                                swapHolder.showmore.setText(R.string.show_less);
                            } else {
                                swapHolder.header.collapse();
                                swapHolder.swapCard.setVisibility(View.GONE);
                                swapHolder.showmore.setText(R.string.show_more);
                            }
                        }
                    });

                    // A tap anywhere on the row does the same as show more: it marks the
                    // notification read if needed, then toggles the header and the swap card.
                    swapHolder.parentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!notification.isViewed()) {
                                callback.onRead(notification.getNotificationId(), new FireBaseManager.OnCompletionListener() {
                                    @Override
                                    public void onComplete() {
                                        notification.setViewed(true);
                                        notifyItemChanged(holder.getAdapterPosition());
                                    }

                                    @Override
                                    public void onError(String code, String message) {
                                        notification.setViewed(false);
                                    }
                                });
                            }

                            if (!swapHolder.header.isExpanded()) {
                                swapHolder.header.expand();
                                swapHolder.swapCard.setVisibility(View.VISIBLE);
                                swapHolder.showmore.setText(R.string.show_less);
                            } else {
                                swapHolder.header.collapse();
                                swapHolder.swapCard.setVisibility(View.GONE);
                                swapHolder.showmore.setText(R.string.show_more);
                            }
                        }
                    });

                    // The notification and requester ids are copied into the listeners at bind
                    // time, so a later tap reports this row's ids even if items has changed since.
                    swapHolder.acceptBox.setOnClickListener(new AcceptClickListener(notification.getNotificationId(), notification.getRequesterId()));

                    swapHolder.declineBox.setOnClickListener(new RejectClickListener(notification.getNotificationId(), notification.getRequesterId()));

                    // Attendee details arrive asynchronously and are written into this holder only if
                    // it is still bound to this notification. Without a title the header and swap
                    // text keep whatever they already show.
                    FireBaseManager.getAttendee(AppSingleton.getInstance().getEventName(), notification.getRequesterId(), new IAttendeeDetailPresenter() {
                        @Override
                        public void didReceivedAttendeeDetail(Attendee attendee) {
                            if (attendee != null && isBoundTo(swapHolder, notification)) {
                                if (attendee.getTitle() != null) {
                                    swapHolder.tvContactSwap.setText(Html.fromHtml(context.getString(R.string.swap_contact_detail_with) + " <b>" +
                                            attendee.getTitle() + "</b>"));
                                    swapHolder.header.setText(Html.fromHtml("<b>" + attendee.getTitle() + "</b> " + context.getString(R.string.swap_contact)));
                                }
                                // A non-empty small icon URL is loaded into the logo and the
                                // initials badge is hidden. Otherwise the badge shows
                                // CommonUtils.getShortcutsUserName applied to the attendee's
                                // title.
                                if (attendee.getIconSmall() != null && !attendee.getIconSmall().isEmpty()) {
                                    swapHolder.notificationLogo.setVisibility(View.VISIBLE);
                                    swapHolder.userLogoBg.setVisibility(View.GONE);
                                    Picasso.with(context).load(attendee.getIconSmall()).into(swapHolder.notificationLogo);
                                } else {
                                    swapHolder.notificationLogo.setVisibility(View.GONE);
                                    swapHolder.userLogoBg.setVisibility(View.VISIBLE);
                                    swapHolder.userLogo.setText(CommonUtils.getShortcutsUserName(attendee.getTitle()));
                                }
                            }
                        }
                    });
                    // The dot between the time and show more appears only when both are visible.
                    // This branch never sets showmore's visibility, so its state from the layout
                    // or from an earlier bind decides.
                    if (swapHolder.showmore.getVisibility() == View.VISIBLE && swapHolder.time.getVisibility() == View.VISIBLE) {
                        swapHolder.midDot.setVisibility(View.VISIBLE);
                    } else {
                        swapHolder.midDot.setVisibility(View.GONE);
                    }
                    // Registers this row's swipe layout with the manager under the row id, so the
                    // manager keeps open or closed state per position.
                    swipeManager.bindView(swapHolder.swipeLayout, (int) getItemId(position));

                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
            } else if (viewType == 2) {
                try {
                    //Notification type is generic invite
                    final InviteNotificationViewHolder inviteHolder = (InviteNotificationViewHolder) holder;
                    // Invite rows always show the fixed provide_feedback text, not the
                    // notification's own message.
                    inviteHolder.header.setText(context.getString(R.string.provide_feedback));
                    // The line count is read right after setText. Three lines or fewer hide show
                    // more; four or more show it.
                    if (inviteHolder.header.getLineCount() <= 3) {
                        inviteHolder.showmore.setVisibility(View.GONE);
                    } else {
                        inviteHolder.showmore.setVisibility(View.VISIBLE);
                    }

                    // The event icon resolved in the constructor is used when there is one, loaded
                    // through Picasso; otherwise the bundled notification_icon is set.
                    if (icon != null && !icon.isEmpty()) {
                        Picasso.with(context).load(icon).into(inviteHolder.notificationLogo);
                    } else {
                        inviteHolder.notificationLogo.setImageResource(R.drawable.notification_icon);
                    }
                    if (notification.getCreatedAt() != -1) {
                        inviteHolder.time.setVisibility(View.VISIBLE);
                        inviteHolder.time.setVisibility(View.VISIBLE);
                        inviteHolder.time.setText(CommonUtils.getTimeAgoForNotification(notification.getCreatedAt()));
                    } else {
                        inviteHolder.time.setVisibility(View.GONE);
                    }
                    final SwipeItemRecyclerMangerImpl swipeManager = mItemManger;
                    // Same delete steps as the swap row: close the layout, decline by the current
                    // id, then post either a full refresh or a removal notice.
                    inviteHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            swipeManager.removeShownLayouts(inviteHolder.swipeLayout);
                            String notificationId = getNotificationId(inviteHolder.getAdapterPosition());
                            ((EventNotificationsActivity) context).notificationDecline(notificationId);

                            UIThread.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (position == 0) {
                                        notifyDataSetChanged();
                                    } else {
                                        // close all item
                                        removeItem(inviteHolder.getAdapterPosition());
                                        swipeManager.closeAllItems();
                                    }
                                }
                            });
                        }
                    });

                    swipeManager.bindView(inviteHolder.swipeLayout, (int) getItemId(position));
                    // A row tap and show more both mark the notification read if needed and toggle
                    // the header. Unlike swap and rating rows, invite rows have no extra card to
                    // show or hide.
                    inviteHolder.parentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!notification.isViewed()) {
                                callback.onRead(notification.getNotificationId(), new FireBaseManager.OnCompletionListener() {
                                    @Override
                                    public void onComplete() {
                                        notification.setViewed(true);
                                        notifyItemChanged(holder.getAdapterPosition());
                                    }

                                    @Override
                                    public void onError(String code, String message) {
                                        notification.setViewed(false);
                                    }
                                });
                            }

                            if (!inviteHolder.header.isExpanded()) {
                                inviteHolder.header.expand();
                                inviteHolder.showmore.setText(R.string.show_less);
                            } else {
                                inviteHolder.header.collapse();
                                inviteHolder.showmore.setText(R.string.show_more);
                            }
                        }
                    });
                    inviteHolder.showmore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!notification.isViewed()) {
                                callback.onRead(notification.getNotificationId(), new FireBaseManager.OnCompletionListener() {
                                    @Override
                                    public void onComplete() {
                                        notification.setViewed(true);
                                        notifyItemChanged(holder.getAdapterPosition());
                                    }

                                    @Override
                                    public void onError(String code, String message) {
                                        notification.setViewed(false);
                                    }
                                });
                            }

                            if (!inviteHolder.header.isExpanded()) {
                                inviteHolder.header.expand();
                                inviteHolder.showmore.setText(R.string.show_less);
                            } else {
                                inviteHolder.header.collapse();
                                inviteHolder.showmore.setText(R.string.show_more);
                            }
                        }
                    });
                    if (notification.isViewed()) {
                        inviteHolder.parentView.setBackgroundColor(context.getResources().getColor(R.color.app_builder_color));
                    } else {
                        inviteHolder.parentView.setBackgroundColor(context.getResources().getColor(R.color.tw__solid_white));
                    }
                    // Here show more was just set from the line count, so the dot matches this
                    // bind's text and time.
                    if (inviteHolder.showmore.getVisibility() == View.VISIBLE && inviteHolder.time.getVisibility() == View.VISIBLE) {
                        inviteHolder.midDot.setVisibility(View.VISIBLE);
                    } else {
                        inviteHolder.midDot.setVisibility(View.GONE);
                    }
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
            } else if (viewType == 3) {
                try {
                    //Notification type is rating
                    final RatingNotificationViewHolder ratingHolder = (RatingNotificationViewHolder) holder;

                    // Gives the holder the session to rate, this adapter as its rating callback
                    // (which leads to onRated) and the notification id.
                    ratingHolder.setSessionID(notification.getSessionId(), this, notification.getNotificationId());

                    // Rating rows always use the fixed rating_icon, never the event icon.
                    ratingHolder.notificationLogo.setImageResource(R.drawable.rating_icon);
                    if (notification.getCreatedAt() != -1) {
                        ratingHolder.time.setVisibility(View.VISIBLE);
                        ratingHolder.time.setText(CommonUtils.getTimeAgoForNotification(notification.getCreatedAt()));
                    } else {
                        ratingHolder.time.setVisibility(View.GONE);
                    }

                    if (notification.isViewed()) {
                        ratingHolder.parentView.setBackgroundColor(context.getResources().getColor(R.color.app_builder_color));
                    } else {
                        ratingHolder.parentView.setBackgroundColor(context.getResources().getColor(R.color.tw__solid_white));
                    }

                    final SwipeItemRecyclerMangerImpl swipeManager = mItemManger;
                    ratingHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            swipeManager.removeShownLayouts(ratingHolder.swipeLayout);
                            String notificationId = getNotificationId(ratingHolder.getAdapterPosition());
                            ((EventNotificationsActivity) context).notificationDecline(notificationId);
                            UIThread.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (position == 0) {
                                        notifyDataSetChanged();
                                    } else {
                                        // close all item
                                        removeItem(ratingHolder.getAdapterPosition());
                                        swipeManager.closeAllItems();
                                    }
                                }
                            });

                        }
                    });

                    // Besides the shared read call, expanding shows the rate card and collapsing
                    // hides it.
                    ratingHolder.showmore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!notification.isViewed()) {
                                callback.onRead(notification.getNotificationId(), new FireBaseManager.OnCompletionListener() {
                                    @Override
                                    public void onComplete() {
                                        notification.setViewed(true);
                                        notifyItemChanged(holder.getAdapterPosition());
                                    }

                                    @Override
                                    public void onError(String code, String message) {
                                        notification.setViewed(false);
                                    }
                                });
                            }

                            if (!ratingHolder.header.isExpanded()) {
                                ratingHolder.header.expand();
                                ratingHolder.rateCard.setVisibility(View.VISIBLE);
                                ratingHolder.showmore.setText(R.string.show_less);
                            } else {
                                ratingHolder.header.collapse();
                                ratingHolder.rateCard.setVisibility(View.GONE);
                                ratingHolder.showmore.setText(R.string.show_more);
                            }
                        }
                    });

                    // The session data arrives later. isBoundTo is checked first, so a late reply
                    // cannot overwrite a holder that now shows another notification. Without a
                    // title, the prompt is shown on its own.
                    FireBaseManager.getInstance().getSessionData(notification.getSessionId(), new IEventSessionPresenter() {
                        @Override
                        public void updateData(Session session) {
                            if (!isBoundTo(ratingHolder, notification)) {
                                return;
                            }
                            if (session.getTitle() != null) {
                                ratingHolder.header.setText(Html.fromHtml(context.getString(R.string.please_take_a_moment) + " <b>" + session.getTitle() + "</b>"));
                            } else {
                                ratingHolder.header.setText(Html.fromHtml(context.getString(R.string.please_take_a_moment)));
                            }
                        }
                    });

                    // A tap on the row does the same as show more here: read if needed, then
                    // toggle the header and the rate card.
                    ratingHolder.parentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!notification.isViewed()) {
                                callback.onRead(notification.getNotificationId(), new FireBaseManager.OnCompletionListener() {
                                    @Override
                                    public void onComplete() {
                                        notification.setViewed(true);
                                        notifyItemChanged(holder.getAdapterPosition());
                                    }

                                    @Override
                                    public void onError(String code, String message) {
                                        notification.setViewed(false);
                                    }
                                });
                            }
                            if (!ratingHolder.header.isExpanded()) {
                                ratingHolder.header.expand();
                                ratingHolder.rateCard.setVisibility(View.VISIBLE);
                                ratingHolder.showmore.setText(R.string.show_less);
                            } else {
                                ratingHolder.header.collapse();
                                ratingHolder.rateCard.setVisibility(View.GONE);
                                ratingHolder.showmore.setText(R.string.show_more);
                            }
                        }
                    });

                    // The rating branch never sets showmore's visibility, so the dot depends on
                    // the state left by the layout or by an earlier bind.
                    if (ratingHolder.showmore.getVisibility() == View.VISIBLE && ratingHolder.time.getVisibility() == View.VISIBLE) {
                        ratingHolder.midDot.setVisibility(View.VISIBLE);
                    } else {
                        ratingHolder.midDot.setVisibility(View.GONE);
                    }
                    swipeManager.bindView(ratingHolder.swipeLayout, (int) getItemId(position));
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
            } else if (viewType == 4) {
                try {
                    final InviteNotificationViewHolder inviteHolder = (InviteNotificationViewHolder) holder;
                    // Feedback rows (type 4) reuse the invite holder and prompt but set
                    // event_notification_icon, never the event's app icon.
                    inviteHolder.header.setText(context.getString(R.string.provide_feedback));
                    if (inviteHolder.header.getLineCount() <= 3) {
                        inviteHolder.showmore.setVisibility(View.GONE);
                    } else {
                        inviteHolder.showmore.setVisibility(View.VISIBLE);
                    }
                    if (notification.getCreatedAt() != -1) {
                        inviteHolder.time.setVisibility(View.VISIBLE);
                        inviteHolder.time.setText(CommonUtils.getTimeAgoForNotification(notification.getCreatedAt()));
                    } else {
                        inviteHolder.time.setVisibility(View.GONE);
                    }
                    inviteHolder.notificationLogo.setImageResource(R.drawable.event_notification_icon);

                    final SwipeItemRecyclerMangerImpl swipeManager = mItemManger;
                    inviteHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            swipeManager.removeShownLayouts(inviteHolder.swipeLayout);
                            String notificationId = getNotificationId(inviteHolder.getAdapterPosition());
                            ((EventNotificationsActivity) context).notificationDecline(notificationId);

                            UIThread.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (position == 0) {
                                        notifyDataSetChanged();
                                    } else {
                                        // close all item
                                        removeItem(inviteHolder.getAdapterPosition());
                                        swipeManager.closeAllItems();
                                    }
                                }
                            });
                        }
                    });
                    // Tapping the main view starts the read call and opens the feedback screen
                    // straight away, without waiting for the read result. Feedback rows never
                    // expand.
                    inviteHolder.mainView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!notification.isViewed()) {
                                callback.onRead(notification.getNotificationId(), new FireBaseManager.OnCompletionListener() {
                                    @Override
                                    public void onComplete() {
                                        notification.setViewed(true);
                                        notifyItemChanged(holder.getAdapterPosition());
                                    }

                                    @Override
                                    public void onError(String code, String message) {
                                        notification.setViewed(false);
                                    }
                                });
                            }
                            // Called on every tap, including when the notification was already
                            // viewed.
                            callback.showFeedbackScreen(notification.getNotificationId());
                        }
                    });
                    if (notification.isViewed()) {
                        inviteHolder.parentView.setBackgroundColor(context.getResources().getColor(R.color.app_builder_color));
                    } else {
                        inviteHolder.parentView.setBackgroundColor(context.getResources().getColor(R.color.tw__solid_white));
                    }

                    if (inviteHolder.showmore.getVisibility() == View.VISIBLE && inviteHolder.time.getVisibility() == View.VISIBLE) {
                        inviteHolder.midDot.setVisibility(View.VISIBLE);
                    } else {
                        inviteHolder.midDot.setVisibility(View.GONE);
                    }
                    swipeManager.bindView(inviteHolder.swipeLayout, (int) getItemId(position));
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
            } else if (viewType == 5) {
                try {
                    //Notification type is generic
                    final SimpleNotificationViewHolder simpleHolder = (SimpleNotificationViewHolder) holder;
                    // Same time rule as the other rows: -1 hides the time label, and then the dot
                    // as well.
                    if (notification.getCreatedAt() != -1) {
                        simpleHolder.time.setVisibility(View.VISIBLE);
                        simpleHolder.time.setText(CommonUtils.getTimeAgoForNotification(notification.getCreatedAt()));
                    } else {
                        simpleHolder.time.setVisibility(View.GONE);
                    }
                    if (notification.isViewed()) {
                        simpleHolder.parentView.setBackgroundColor(context.getResources().getColor(R.color.app_builder_color));
                    } else {
                        simpleHolder.parentView.setBackgroundColor(context.getResources().getColor(R.color.tw__solid_white));
                    }
                    // Uses the same icon fallback as invite rows.
                    if (icon != null && !icon.isEmpty()) {
                        Picasso.with(context).load(icon).into(simpleHolder.notificationLogo);
                    } else {
                        simpleHolder.notificationLogo.setImageResource(R.drawable.notification_icon);
                    }
                    // A null message leaves whatever text the recycled header already held.
                    if (notification.getMessage() != null) {
                        simpleHolder.header.setText(notification.getMessage());
                    }
                    // The line count is taken once the header has been laid out with the new
                    // text, so it decides show more and the dot for that text.
                    simpleHolder.header.post(new Runnable() {
                        @Override
                        public void run() {
                            // For example, a message that wraps to five lines shows show more, and
                            // also the dot when the time is visible; a message of three lines
                            // hides both.
                            if (simpleHolder.header.getLineCount() <= 3) {
                                simpleHolder.showmore.setVisibility(View.GONE);
                            } else {
                                simpleHolder.showmore.setVisibility(View.VISIBLE);
                            }
                            if (simpleHolder.showmore.getVisibility() == View.VISIBLE && simpleHolder.time.getVisibility() == View.VISIBLE) {
                                simpleHolder.midDot.setVisibility(View.VISIBLE);
                            } else {
                                simpleHolder.midDot.setVisibility(View.GONE);
                            }
                        }
                    });

                    final SwipeItemRecyclerMangerImpl swipeManager = mItemManger;
                    // Same delete steps as the other row kinds.
                    simpleHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            swipeManager.removeShownLayouts(simpleHolder.swipeLayout);
                            String notificationId = getNotificationId(simpleHolder.getAdapterPosition());
                            ((EventNotificationsActivity) context).notificationDecline(notificationId);
                            UIThread.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (position == 0) {
                                        notifyDataSetChanged();
                                    } else {
                                        // close all item
                                        removeItem(simpleHolder.getAdapterPosition());
                                        swipeManager.closeAllItems();
                                    }
                                }
                            });
                        }
                    });

                    // Show more marks the notification read if needed, then toggles the header
                    // between expanded and collapsed.
                    simpleHolder.showmore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (!notification.isViewed()) {
                                callback.onRead(notification.getNotificationId(), new FireBaseManager.OnCompletionListener() {
                                    @Override
                                    public void onComplete() {
                                        notification.setViewed(true);
                                        notifyItemChanged(holder.getAdapterPosition());
                                    }

                                    @Override
                                    public void onError(String code, String message) {
                                        notification.setViewed(false);
                                    }
                                });
                            }

                            if (!simpleHolder.header.isExpanded()) {
                                simpleHolder.header.expand();
                                simpleHolder.showmore.setText(R.string.show_less);
                            } else {
                                simpleHolder.header.collapse();
                                simpleHolder.showmore.setText(R.string.show_more);
                            }
                        }
                    });

                    // A tap on main_view behaves exactly like show more.
                    simpleHolder.main_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (!notification.isViewed()) {
                                callback.onRead(notification.getNotificationId(), new FireBaseManager.OnCompletionListener() {
                                    @Override
                                    public void onComplete() {
                                        notification.setViewed(true);
                                        notifyItemChanged(holder.getAdapterPosition());
                                    }

                                    @Override
                                    public void onError(String code, String message) {
                                        notification.setViewed(false);
                                    }
                                });
                            }

                            if (!simpleHolder.header.isExpanded()) {
                                simpleHolder.header.expand();
                                simpleHolder.showmore.setText(R.string.show_less);
                            } else {
                                simpleHolder.header.collapse();
                                simpleHolder.showmore.setText(R.string.show_more);
                            }
                        }
                    });

                    // This runs straight away, using showmore's state from the layout or an
                    // earlier bind. The runnable posted above repeats the check once the new text
                    // has been laid out.
                    if (simpleHolder.showmore.getVisibility() == View.VISIBLE && simpleHolder.time.getVisibility() == View.VISIBLE) {
                        simpleHolder.midDot.setVisibility(View.VISIBLE);
                    } else {
                        simpleHolder.midDot.setVisibility(View.GONE);
                    }

                    swipeManager.bindView(simpleHolder.swipeLayout, (int) getItemId(position));
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
            }
        }
    }

    /**
     * Each entry in items is one row.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every row kind returns the same id, so each row layout must contain a view with id
     * SwipeLayout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.SwipeLayout; //id in row layout
    }

    /**
     * Method to update list data for notification adapter
     */
    public void updateData(List<HCNotification> list) {
        // A null list is ignored and the current rows stay. Otherwise all rows are replaced by a
        // copy of list's entries and a full refresh is sent, without the sorting the
        // three-argument constructor does. list must not be the same object as items, since clear
        // would empty it before addAll.
        if (list != null) {
            Log.e(TAG, "updateData: " + list.size());
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Called by a rating holder after a rating is picked. The list is refreshed at once. After
     * 1000 ms the activity's alert is dismissed. After 3000 ms the holder's five choices are
     * cleared and its rate card hidden, the callback gets onDeclined with the session id, a null
     * requester and isRejection false, and ShowAlert is called.
     */
    @Override
    public void onRated(String sessionID, final RatingNotificationViewHolder viewHolder) {

        UIThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // viewHolder is the holder passed in, captured as it is, so these changes go to
                // whatever that holder is bound to three seconds later.
                viewHolder.first.setSelected(false);
                viewHolder.second.setSelected(false);
                viewHolder.third.setSelected(false);
                viewHolder.fourth.setSelected(false);
                viewHolder.fifth.setSelected(false);
                viewHolder.rateCard.setVisibility(View.GONE);
                callback.onDeclined(sessionID, null, false);
                ((EventNotificationsActivity) context).ShowAlert(false, true, false);
            }
        }, 3000);

        // Posted second but due at 1000 ms, so it runs before the 3000 ms task above.
        UIThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((EventNotificationsActivity) context).DismissAlert();
            }
        }, 1000);


        // Sent right away, before either delayed task runs.
        notifyDataSetChanged();
    }

    /**
     * Sends only change notices: a removal at position, then a range change starting there with
     * the current list size as its count. items itself is not changed by this method.
     */
    private void removeItem(int position) {
        //remove the item from recycler view
        notifyItemRemoved(position);
        //give the index position from where you want to start
        //here items is the array list of items
        notifyItemRangeChanged(position, items.size());
    }

    /**
     * Called from the delete listeners with getAdapterPosition. NO_POSITION (-1) or an index past
     * the end makes get throw.
     */
    private String getNotificationId(int position) {
        //Used to get notification id
        return items.get(position).getNotificationId();
    }

    /**
     * Whether the holder is still bound to the given notification.
     */
    private boolean isBoundTo(RecyclerView.ViewHolder holder, HCNotification notification) {
        int pos = holder.getAdapterPosition();
        return pos != RecyclerView.NO_POSITION && pos < items.size() && items.get(pos) == notification;
    }

    /**
     * Interface class for callbacks during interactions with notification result
     */
    public interface OnNotificationActionCallback {
        /**
         * Interface method which performs operation when notification is accepted
         *
         * @param notificationId notification id
         * @param requesterId    user id
         */
        void onAccepted(String notificationId, String requesterId);

        /**
         * Interface method which performs operation when notification is declined
         *
         * @param notificationId notification id
         * @param requesterId    user id
         * @param isRejection    is notification rejected
         */
        void onDeclined(String notificationId, String requesterId, boolean isRejection);

        /**
         * Interface method which performs operation when notification is read
         *
         * @param notificationId notification id
         * @param listener       on completion listener for call back
         */
        void onRead(String notificationId, FireBaseManager.OnCompletionListener listener);

        /**
         * Interface method which shows feedback screen when notification is clicked
         *
         * @param notificationId notification id
         */
        void showFeedbackScreen(String notificationId);
    }

    /**
     * Forwards an accept tap on a swap row with the notification and requester ids captured at
     * bind time.
     */
    private class AcceptClickListener implements View.OnClickListener {

        private String requesterId;
        private String notificationId;

        public AcceptClickListener(String notificationId, String requesterId) {
            this.requesterId = requesterId;
            this.notificationId = notificationId;
        }

        @Override
        public void onClick(View v) {
            callback.onAccepted(this.notificationId, requesterId);
        }
    }

    /**
     * Forwards a decline tap on a swap row to onDeclined with isRejection true. Swipe-delete does
     * not use this path; it calls the activity's notificationDecline instead.
     */
    private class RejectClickListener implements View.OnClickListener {

        private String requesterId;
        private String notificationId;

        public RejectClickListener(String notificationId, String requesterId) {
            this.requesterId = requesterId;
            this.notificationId = notificationId;
        }

        @Override
        public void onClick(View v) {
            callback.onDeclined(notificationId, requesterId, true);
        }
    }
}
