/*
 * Shows session questions in a RecyclerView, each row with the asker's avatar or initials, the
 * question text and a like icon with a vote count. updateData fills the list and sets the privacy
 * mode, which setData reads on every bind, so it has to run before rows are bound. Tapping a row
 * goes to itemClickListener. Tapping the like icon updates the row at once, then hands the request
 * to QuestionDialogCallback. Its LikeQuestionCallback reply writes the result back into the
 * question's vote map, keyed by the current user's id.
 */
package com.selnovo.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.managers.data.event.EventAttendeesManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.SessionQuestion;
import com.selnovo.models.db.SessionQuestionVote;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {
    Context context;
    private QuestionDialogCallback callback;
    private LayoutInflater inflater;
    private List<SessionQuestion> data;
    private itemClickListener listener;
    /**
     * Set only when the current event has a colour scheme; while null, setData leaves the like
     * icon's tint as it was.
     */
    private String colorScheme;
    /**
     * Attendees keyed by user id, taken once from EventAttendeesManager at construction and looked
     * up by each question's user id.
     */
    private HashMap<String, Attendee> attendeeHashMap;
    /**
     * Key into each question's vote map: a question counts as liked by this user when the map
     * holds an entry under this id.
     */
    private String userId;
    private ViewHolder holder;
    /**
     * Set by updateData; the value "private" (any case) hides the identity of every asker except
     * the signed-in user.
     */
    String privacy;
    AuthPreferences authPreferences;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.agenda_question_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Final so both click listeners capture the question bound at this position.
        final SessionQuestion q = data.get(position);
        this.holder = holder;
        setData(holder, q);
        
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.itemClick(q);
            }
        });
        // A new listener on each bind re-reads the vote state from the question, so a recycled row
        // never keeps another question's like state.
        holder.likeImg.setOnClickListener(new LikeClickListener(q, holder));
    }

    /**
     * Holds isLiked and myVote for one binding, so repeated taps alternate between like and unlike
     * requests once each result has come back.
     */
    private class LikeClickListener implements View.OnClickListener {
        ViewHolder holder;
        private SessionQuestion question;
        private SessionQuestionVote myVote;
        private boolean isLiked;

        LikeClickListener(SessionQuestion question, final ViewHolder holder) {
            this.question = question;
            this.holder = holder;
            // No entry under userId means the user has not voted, and myVote stays null.
            myVote = question.getVotes().get(userId);
            isLiked = !(myVote == null);
        }

        @Override
        public void onClick(View v) {

            if (callback != null) {

                // Update the count and tint optimistically before the callback reports the result
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The count is taken from the map's current size, for example 3 votes not yet
                    // liked shows 4, and 3 votes already liked shows 2; the map itself changes
                    // only in the callback.
                    if (!isLiked) {
                        holder.likeCount.setText(String.format("%d",
                                Integer.valueOf(question.getVotes().size() + 1)));
                        holder.likeImg.setImageTintList(CommonUtils.getColorStateList(colorScheme));
                    } else {
                        holder.likeCount.setText(String.format("%d",
                                Integer.valueOf(question.getVotes().size() - 1)));
                        holder.likeImg.setImageTintList(CommonUtils.getColorStateList("#757575"));
                    }
                }

                // Sends the existing vote (null when liking) and the requested state !isLiked;
                // isLiked, myVote and the map change only when onLiked or onDisLiked is called, so
                // a tap before the reply still sees the old state.
                callback.likeAction(myVote, question.getQuestionId(), !(isLiked), new LikeQuestionCallback() {
                    @Override
                    public void onLiked(SessionQuestionVote vote) {
                        isLiked = true;
                        question.getVotes().put(userId, vote);
                        myVote = vote;
                    }

                    @Override
                    public void onDisLiked() {
                        isLiked = false;
                        question.getVotes().remove(userId);
                        myVote = null;
                    }
                });
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they follow the row rather than the question.
        return position;
    }

    public int getItemCount() {
        return data.size();
    }

    public QuestionAdapter(Activity c, itemClickListener listener, QuestionDialogCallback callback) {

        this.listener = listener;
        this.context = c;
        // Read once, so the profile must already be loaded when the adapter is built.
        this.userId = AppSingleton.getInstance().getProfile().getUserId();
        this.callback = callback;
        Event currentEvent = AppSingleton.getInstance().getCurrentEvent();
        if (currentEvent != null&& currentEvent.getColourScheme() != null) {
            colorScheme = currentEvent.getColourScheme();
        }
        attendeeHashMap = EventAttendeesManager.getInstance().getAttendees();
        inflater = LayoutInflater.from(c);
        // Starts empty, so getItemCount returns 0 until updateData supplies questions.
        data = new ArrayList<>();
        authPreferences=new AuthPreferences(c);
    }


    protected class ViewHolder extends RecyclerView.ViewHolder {


        private TextView question;
        private TextView userName;
        private TextView likeCount;
        private ImageView userLogo, likeImg;
        private View userLogoPlaceHolder;
        private TextView userLogoNamePlaceHolder;

        public ViewHolder(View v) {
            super(v);
            question = (TextView) v.findViewById(R.id.question);
            userName = (TextView) v.findViewById(R.id.user_name);
            likeCount = (TextView) v.findViewById(R.id.like_count);
            userLogo = (ImageView) v.findViewById(R.id.user_logo);
            userLogoPlaceHolder = v.findViewById(R.id.user_logo_placeholder);
            likeImg = (ImageView) v.findViewById(R.id.like_img);
            userLogoNamePlaceHolder = (TextView) v.findViewById(R.id.user_name_placeholder);
        }
    }

    /**
     * Fills a row in one of three ways: a named avatar, an anonymous icon, or blank when the asker
     * is not in the attendee map; every branch sets the same views so recycled rows are fully
     * reset.
     */
    private void setData(ViewHolder holder, SessionQuestion question) {
        Attendee attendee = attendeeHashMap.get(question.getUserId());
        if (attendee != null) {

            if(privacy.equalsIgnoreCase("private")){
                // Compares with the id stored in AuthPreferences, not the userId field taken from
                // the profile.
                if(attendee.getUserId().equals(authPreferences.getUserId())){

                    // An image is loaded only when the icon URL is non-empty and contains "http";
                    // otherwise the initials placeholder built from the title is shown instead.
                    if (attendee.getIconSmall() != null && !attendee.getIconSmall().isEmpty() && attendee.getIconSmall
                            ().contains("http")) {
                        HCApplication.getImageLoader().displayImage(attendee.getIconSmall(), holder.userLogo,
                                HCApplication.getDisplayImageOptionsCircle());
                        holder.userLogoNamePlaceHolder.setVisibility(View.GONE);
                        holder.userLogoPlaceHolder.setVisibility(View.GONE);
                        holder.userLogo.setVisibility(View.VISIBLE);

                    } else {
                        holder.userLogoNamePlaceHolder.setVisibility(View.VISIBLE);
                        holder.userLogoPlaceHolder.setVisibility(View.VISIBLE);
                        holder.userLogo.setVisibility(View.GONE);
                        String name = CommonUtils.getShortcutsUserName(attendee.getTitle());
                        holder.userLogoNamePlaceHolder.setText(name);
                    }
                    if (attendee.getTitle() != null) {
                        holder.userName.setText(attendee.getTitle());
                    }



                }else{

                    // Another user's question in private mode: a fixed anonymous drawable replaces
                    // the avatar and the initials views are hidden.
                    holder.userLogo.setImageResource(R.drawable.anonymous);
                    holder.userLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    holder.userLogo.setBackground(context.getResources().getDrawable(R.drawable.user_placeholder_bg));
                    holder.userLogoNamePlaceHolder.setVisibility(View.GONE);
                    holder.userLogoPlaceHolder.setVisibility(View.GONE);
                    holder.userLogo.setVisibility(View.VISIBLE);
                    if (attendee.getTitle() != null) {
                        // The anonymous label is set only when the attendee has a title.
                        holder.userName.setText(context.getString(R.string.anonymous));
                    }

                }
            }else {
                if (attendee.getIconSmall() != null && !attendee.getIconSmall().isEmpty() && attendee.getIconSmall
                        ().contains("http")) {
                    HCApplication.getImageLoader().displayImage(attendee.getIconSmall(), holder.userLogo,
                            HCApplication.getDisplayImageOptionsCircle());
                    holder.userLogoNamePlaceHolder.setVisibility(View.GONE);
                    holder.userLogoPlaceHolder.setVisibility(View.GONE);
                    holder.userLogo.setVisibility(View.VISIBLE);
                } else {
                    holder.userLogoNamePlaceHolder.setVisibility(View.VISIBLE);
                    holder.userLogoPlaceHolder.setVisibility(View.VISIBLE);
                    holder.userLogo.setVisibility(View.GONE);
                    String name = CommonUtils.getShortcutsUserName(attendee.getTitle());
                    holder.userLogoNamePlaceHolder.setText(name);
                }
                if (attendee.getTitle() != null) {
                    holder.userName.setText(attendee.getTitle());
                }

            }
        } else {
            // No matching attendee: the name is cleared and all three avatar views are hidden.
            holder.userName.setText("");
            holder.userLogoNamePlaceHolder.setVisibility(View.GONE);
            holder.userLogoPlaceHolder.setVisibility(View.GONE);
            holder.userLogo.setVisibility(View.GONE);
        }
        // A null or empty question is shown as blank text so a recycled row does not keep its
        // previous question.
        if (question.getQuestion() != null && !question.getQuestion().isEmpty()) {
            holder.question.setText(question.getQuestion());
        } else {
            holder.question.setText("");
        }

        HashMap<String, SessionQuestionVote> votes = question.getVotes();
        // Tinting needs API 21 or later and a colour scheme; liked rows get the scheme colour,
        // others the fixed colour string.
        if (colorScheme != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (votes.get(userId) != null) {
                holder.likeImg.setImageTintList(CommonUtils.getColorStateList(colorScheme));
            } else {
                holder.likeImg.setImageTintList(CommonUtils.getColorStateList("#757575"));
            }
        }
        // One map entry per voting user, so the map size is the like count.
        holder.likeCount.setText(Integer.toString(votes.size()));

    }

    /**
     * privacy is stored even when data is null; a null list leaves the current rows untouched.
     */
    public void updateData(List<SessionQuestion> data, String privacy) {

        this.privacy=privacy;

        if (data != null) {
            this.data.clear();
            this.notifyItemRangeRemoved(0, this.data.size() - 1);
            // Copies the given elements into the adapter's own list, so later changes to the
            // caller's list do not alter the rows.
            this.data.addAll(data);
            // Redraws every row, which also re-reads privacy for each one.
            this.notifyDataSetChanged();
        }
    }

    public static interface itemClickListener {
        void itemClick(SessionQuestion question);
    }


    public interface QuestionDialogCallback {
        /**
         * isLiked is the requested new state; vote is the user's current vote, or null when none
         * exists.
         */
        void likeAction(SessionQuestionVote vote, String questionId, boolean isLiked, LikeQuestionCallback callback);
    }

    /**
     * The likeAction implementation calls onLiked with the new vote or onDisLiked to commit the
     * result to the row's listener.
     */
    public interface LikeQuestionCallback {
        void onLiked(SessionQuestionVote vote);

        void onDisLiked();
    }
}
