/*
 * Shows the comments of a post in a RecyclerView, sorted with CommentComparator when updateData
 * installs them. Each row is bound by setData, which puts the commenter's name in bold before the
 * comment text in grey. Any mentions become tappable spans that open that user's attendee profile.
 * The row also shows the avatar or an initials placeholder, and the creation date. setColor only
 * stores the link colour, so it takes effect for rows bound after it is called. PostViewHolder
 * looks up its views through initViews when it is constructed.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.events.EventAttendeeProfileActivity;
import com.selnovo.comparators.CommentComparator;
import com.selnovo.models.db.Comment;
import com.selnovo.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter is used to show comments of a post.
 *
 */
public class EventPostDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Comment> comments;     // Comments will be displayed.
    private LayoutInflater inflater;    // Layout inflater.
    /**
     * Formats comment creation times as day, short month name and year for each row's date line.
     */
    private SimpleDateFormat targetFormat;
    /**
     * The link colour as a colour string, set through setColor. When it is null or empty, the
     * TextView keeps its default link colour.
     */
    private String color;

    public EventPostDetailsAdapter(final Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.comments = new ArrayList<>();
        this.targetFormat = new SimpleDateFormat("dd MMM yyy");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View returnView;

        // Inflated with no parent, so layout params from the row's root element are not applied.
        returnView = inflater.inflate(R.layout.event_post_comment_item, null);
        return new PostViewHolder(returnView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        setData((PostViewHolder) holder, comments.get(position));
    }

    /**
     * @see RecyclerView.Adapter
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * @see RecyclerView.Adapter
     */
    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Method is used to initialize views of view.
     *
     * @param view parent of views.
     */
    public void initViews(final View view, final PostViewHolder holder) {

        holder.comment = (TextView) view.findViewById(R.id.comment);
        holder.userLogoName = (TextView) view.findViewById(R.id.logo_placeholder);
        holder.userLogoPlaceHolder = (RelativeLayout) view.findViewById(R.id.logo_placeholder_bg);
        holder.userLogo = (ImageView) view.findViewById(R.id.logo_user);
        // LinkMovementMethod is what lets taps on the ClickableSpan mention ranges reach their
        // onClick.
        holder.comment.setMovementMethod(LinkMovementMethod.getInstance());
        holder.commentDate = (TextView) view.findViewById(R.id.comment_date);
    }

    /***
     * Method is used to bind comment data with views.
     *
     * @param holder {@link PostViewHolder}
     * @param item {@link Comment}
     */
    private void setData(final PostViewHolder holder, final Comment item) {
        if (color != null && !color.isEmpty()) {
            holder.comment.setLinkTextColor(Color.parseColor(color));
        }
        // For each mention whose text occurs in the comment, records the first occurrence's range
        // as "start:end", keyed by the mentioned user's id. Example: the text "hi @Ann" with the
        // mention "@Ann" gives start 3 and end 7, stored as "3:7". A later mention of the same
        // user overwrites the earlier entry.
        if(item.getMentions() != null && !item.getMentions().isEmpty()) {
            final HashMap<String, String> mentions = new HashMap<>();
            for(int i = 0; i < item.getMentions().size(); i++) {
                if(item.getText().contains(item.getMentions().get(i).getMentionText())){
                    // Pattern.quote makes the mention text match literally, so dots or brackets in
                    // a name are not read as regex syntax.
                    Pattern pattern = Pattern.compile(Pattern.quote(item.getMentions().get(i).getMentionText()));
                    Matcher matcher = pattern.matcher(item.getText());
                    if(matcher.find()){
                        mentions.put(item.getMentions().get(i).getUserId(),matcher.start()+":"+matcher.end());
                    }
                }
            }
            SpannableString span = new SpannableString(item.getText());
            // The whole text is coloured grey first, and a clickable span is then laid over each
            // recorded range.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            for(final String userId : mentions.keySet()){
                String[] points = mentions.get(userId).split(":");
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        context.startActivity(EventAttendeeProfileActivity.getIntent(context, userId));
                    }
                },Integer.parseInt(points[0]),Integer.parseInt(points[1]),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (item.getFullName() != null) {
                // The name is HTML-encoded, so markup typed by users shows as literal
                // text. The name is bold and the comment grey.
                holder.comment.setText(TextUtils.concat(Html.fromHtml("<b>" + TextUtils.htmlEncode(item.getFullName()) + "</b>"), " - ", span));
            } else {
                holder.comment.setText(span);
            }
        }else{
            if (item.getFullName() != null) {
                // Without mentions, the row is built as HTML. Both name and text are HTML-encoded
                // so that user input shows literally, and String.valueOf turns a null text into
                // the word null instead of throwing.
                holder.comment.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(item.getFullName()) + "</b>" + " - " + "<font color=#757575>" + TextUtils.htmlEncode(String.valueOf(item.getText())) + "</font>"));
            } else {
                holder.comment.setText(Html.fromHtml("<font color=#757575>" + TextUtils.htmlEncode(String.valueOf(item.getText())) + "</font>"));
            }
        }
        String imageUrl = item.getUserAvatarSmall();
        // With no avatar URL, the image is hidden and the initials placeholder is shown. The
        // initials are set only when the full name is present.
        if (imageUrl == null || imageUrl.isEmpty()) {
            holder.userLogo.setVisibility(View.GONE);
            holder.userLogoPlaceHolder.setVisibility(View.VISIBLE);
            if(item.getFullName() != null) {
                holder.userLogoName.setText(CommonUtils.getShortcutsUserName(item.getFullName()));
            }
        } else {
            holder.userLogo.setVisibility(View.VISIBLE);
            holder.userLogoPlaceHolder.setVisibility(View.GONE);
            HCApplication.getImageLoader().displayImage(imageUrl, holder.userLogo,
                    HCApplication.getDisplayImageOptionsCircle());
        }
        // createdAt is passed to Date as milliseconds since the epoch.
        holder.commentDate.setText(targetFormat.format(new Date(item.getCreatedAt())));
    }

    public void setColor(final String color) {
        this.color = color;
    }

    /**
     * View holder for comment item.
     */
    private class PostViewHolder extends RecyclerView.ViewHolder {
        private TextView comment;
        private TextView commentDate;
        private ImageView userLogo;
        private RelativeLayout userLogoPlaceHolder;
        private TextView userLogoName;

        public PostViewHolder(View itemView) {
            super(itemView);
            initViews(itemView, this);
        }
    }


    /**
     * listComments itself is sorted in place before its elements are copied, so the caller's list
     * order changes too.
     */
    public void updateData(List<Comment> listComments) {
        if (listComments != null) {
            comments.clear();
            notifyItemRangeRemoved(0, comments.size() - 1);

            Collections.sort(listComments, new CommentComparator());
            comments.addAll(listComments);
            notifyDataSetChanged();
        }
    }
}
