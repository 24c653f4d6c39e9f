/*
 * Lists one row per chat room that has messages. Row order comes from a room list, and a map holds
 * each room's messages. updateData rebuilds both from a caller's map: it drops rooms whose message
 * list is null or empty and sorts the rest with RoomComparator. onBindViewHolder works out the
 * other participant of each room and shows that attendee's avatar or initials and name, taken from
 * the attendee map obtained at construction. It previews the newest message that participant sent,
 * or the room's last message when there is none. Tapping a row opens the conversation screen for
 * that room when the other participant is a known attendee.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.events.EventMessageViewActivity;
import com.selnovo.comparators.RoomComparator;
import com.selnovo.holders.impl.MessagesViewHolder;
import com.selnovo.managers.data.event.EventAttendeesManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Message;
import com.selnovo.models.db.Room;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter is used to show different message rooms.
 *
 */
public class EventMessagesAdapter extends RecyclerSwipeAdapter<MessagesViewHolder> {

    private Context                  context;             // Context.
    private List<Room>               rooms;               // List of rooms.
    /**
     * Filled only by updateData, together with rooms, so every room added to rooms has a non-empty
     * list here.
     */
    private HashMap<Room, List<Message>>    items;              // Messages by room.
    /**
     * Attendees keyed by user id, taken once from EventAttendeesManager in the constructor.
     * Lookups by the other participant's id supply row names and avatars, and the title passed to
     * the conversation screen.
     */
    private HashMap<String, Attendee> attendees;

    public EventMessagesAdapter(final Context context, final RecyclerView listView) {
        this.context = context;
        attendees = EventAttendeesManager.getInstance().getAttendees();
        rooms = new ArrayList<>();
        items = new HashMap<>();
    }


    @Override
    public MessagesViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.messages_item, parent, false);
        return new MessagesViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MessagesViewHolder holder, final int position) {
        // Position indexes rooms, whose order was set by the sort in updateData.
        final Room room = rooms.get(position);
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other participant is whichever room user is not the current profile,
                // compared ignoring case. If user 1 does not match, user 1 is taken.
                String myUserId = AppSingleton.getInstance().getProfile().getUserId();
                String targetUserId;
                if (room.getUser1Id().equalsIgnoreCase(myUserId)) {
                    targetUserId = room.getUser2Id();
                } else {
                    targetUserId = room.getUser1Id();
                }
                // A room whose other participant is not in the attendee map does nothing on tap.
                if(attendees.get(targetUserId) != null){
                    context.startActivity(EventMessageViewActivity.getIntent(context,
                            attendees.get(targetUserId).getTitle(),
                            targetUserId, room.getRoomId()));
                }


            }
        });
        // The click listener is attached before this return, so it is set even for a room without
        // messages.
        List<Message> list = items.get(room);
        if (list == null || list.isEmpty()) {
            return;
        }
        Message lastMesage;
        Message lastMessageInOpponetRoom = null;

        boolean done = false;
        String targetUserId;
        targetUserId = getTargetUser(room);
        lastMesage = list.get(list.size() - 1);

        // Walks the list from its end toward its start and stops at the first message sent by the
        // other participant, so it picks that participant's message nearest the end. Example: for
        // [mine, theirs, mine] it checks index 2, then index 1, and stops on theirs.
        for (int i = list.size(); i > 0 && !done; i--) {
            lastMessageInOpponetRoom = list.get(i - 1);
            if (lastMessageInOpponetRoom.getUserId().equalsIgnoreCase(targetUserId)) {
                done = true;
            }
        }
        // No message from the other user was found.
        if (!done) {
            lastMessageInOpponetRoom = null;
        }
        // Without an attendee entry the logo and name are blanked, so a recycled holder does not
        // show the previous room's person.
        Attendee attendee = attendees.get(targetUserId);
        if (attendee != null) {
            // A non-empty avatar URL shows the circular image. Otherwise the placeholder
            // background shows the initials from CommonUtils.getShortcutsUserName.
            if (attendee.getIconSmall() != null
                    && !attendee.getIconSmall().isEmpty()) {
                HCApplication.getImageLoader().displayImage(attendee.getIconSmall(),
                        holder.logoImg, HCApplication.getDisplayImageOptionsCircle());
                holder.logoImg.setVisibility(View.VISIBLE);
                holder.logoBg.setVisibility(View.GONE);
            } else {
                holder.logoImg.setVisibility(View.GONE);
                holder.logoBg.setVisibility(View.VISIBLE);
                holder.logo.setText(CommonUtils.getShortcutsUserName(attendee.getTitle()));
            }
            holder.fullName.setText(attendee.getTitle());
        } else {
            holder.logoImg.setVisibility(View.GONE);
            holder.logoBg.setVisibility(View.VISIBLE);
            holder.logo.setText("");
            holder.fullName.setText("");
        }

        // The preview prefers the other participant's latest message. When they never wrote, the
        // room's last message is shown instead.
        if (lastMessageInOpponetRoom != null) {
            holder.message.setText(lastMessageInOpponetRoom.getMessage());
            holder.time.setText(CommonUtils.getTimeAgo(lastMessageInOpponetRoom.getCreatedAt()));
        } else if (lastMesage != null) {
            holder.message.setText(lastMesage.getMessage());
            holder.time.setText(CommonUtils.getTimeAgo(lastMesage.getCreatedAt()));
        }
    }

    /**
     * Uses the same rule as the click listener: the room user who is not the current profile, with
     * user 1 as the fallback.
     */
    private String getTargetUser(Room room) {
        String myUserId = AppSingleton.getInstance().getProfile().getUserId();
        String targetUserId;
        if (room.getUser1Id().equalsIgnoreCase(myUserId)) {
            targetUserId = room.getUser2Id();
        } else {
            targetUserId = room.getUser1Id();
        }
        return targetUserId;
    }

    private class MessageClickListener implements View.OnClickListener {

        private Room room;

        public MessageClickListener(Room room) {
            this.room = room;
        }

        @Override
        public void onClick(View v) {
            String myUserId = AppSingleton.getInstance().getProfile().getUserId();
            String targetUserId;
            if (room.getUser1Id().equalsIgnoreCase(myUserId)) {
                targetUserId = room.getUser2Id();
            } else {
                targetUserId = room.getUser1Id();
            }
            context.startActivity(EventMessageViewActivity.getIntent(context,
                    attendees.get(targetUserId).getTitle(),
                    targetUserId, room.getRoomId()));

        }
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    /**
     * Method is used to update data of Adapter.
     *
     * @param hashMap new HashMap to display.
     */
    public void updateData(final HashMap<Room, List<Message>> hashMap) {
        if (hashMap != null) {
            try {
                items.clear();
                rooms.clear();

                // Rooms whose message list is null or empty are skipped. This keeps rooms and
                // items in step, so onBindViewHolder finds a non-empty list for each row.
                for (Room room : hashMap.keySet()) {
                    List<Message> list = hashMap.get(room);
                    if (list != null && list.size() > 0) {
                        items.put(room, list);
                        rooms.add(room);
                    }
                }

                Collections.sort(rooms, new RoomComparator());
                notifyDataSetChanged();
            } catch (ConcurrentModificationException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Every row reports the same swipe layout id, which the swipe library uses to find the
     * swipeable view inside the row.
     */
    @Override
    public int getSwipeLayoutResourceId(final int position) {
        return R.id.SwipeLayout;
    }
}
