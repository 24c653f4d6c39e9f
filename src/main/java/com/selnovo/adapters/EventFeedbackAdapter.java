/*
 * Drives a RecyclerView feedback questionnaire. update() loads the form items and orders them with
 * FeedbackFormComparator into feedbackFormsKeys; each position becomes one question row, followed
 * by a single submit row. onCreateViewHolder and onBindViewHolder pick the layout and the binding
 * from the item's type string: instructional copy, slider, stars, multiple choice, single choice,
 * text field or text area. User input flows through the inner listener classes. Each listener
 * reports to the host's OnFeedbackCallback and also records the answer in newAnswers, keyed by
 * form item id. Binding reads newAnswers back, so a row that is rebound, or refreshed by update(),
 * shows what the user already entered.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.comparators.ChoiceItemComparator;
import com.selnovo.comparators.FeedbackFormComparator;
import com.selnovo.holders.impl.EventFeedbackInstructionViewHolder;
import com.selnovo.holders.impl.EventFeedbackLargeCommentViewHolder;
import com.selnovo.holders.impl.EventFeedbackMultiChoiceViewHolder;
import com.selnovo.holders.impl.EventFeedbackRatingViewHolder;
import com.selnovo.holders.impl.EventFeedbackScaleLikesViewHolder;
import com.selnovo.holders.impl.EventFeedbackSingleChoiceViewHolder;
import com.selnovo.holders.impl.EventFeedbackSmallCommentViewHolder;
import com.selnovo.holders.impl.EventFeedbackSubmitFormViewHolder;
import com.selnovo.models.db.FeedbackAnswer;
import com.selnovo.models.db.FeedbackChoiceItem;
import com.selnovo.models.db.FeedbackForm;
import com.selnovo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class EventFeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Host receiver. Every inner listener calls it before the adapter records the same value
     * locally.
     */
    private OnFeedbackCallback callback;
    private Context context;

    /**
     * Form items keyed by feedback item id. Positions are resolved through feedbackFormsKeys,
     * never through this map's own iteration order.
     */
    private ConcurrentHashMap<String, FeedbackForm> feedbackForms;
    private ConcurrentHashMap<String, FeedbackChoiceItem> feedbackChoice;
    private ConcurrentHashMap<String, FeedbackAnswer> feedbackAnswers;
    /**
     * Answers entered through this adapter, keyed by form item id. Only the listener paths fill
     * it, and bind-time restore reads it. update() does not clear it.
     */
    private ConcurrentHashMap<String, FeedbackAnswer> newAnswers;

    /**
     * Form item ids in FeedbackFormComparator order. Index i is both the adapter position and the
     * view type of that row.
     */
    private List<String> feedbackFormsKeys;
    private List<String> feedbackChoiceKeys;
    private List<String> feedbackAnswersKeys;

    /**
     * Hex colour string passed to Color.parseColor on each bind for tints and the instruction
     * header. A string parseColor rejects throws while binding.
     */
    private String eventColor = "#81c656";

    /**
     * Radio listeners of bound single-choice rows, kept at one per form id and choice id pair.
     * RbListener walks this list to uncheck sibling choices.
     */
    private List<RbListener> rblistnerArray = new ArrayList<>();

    public EventFeedbackAdapter(Context context, OnFeedbackCallback callback) {
        this.context = context;
        this.callback = callback;

        this.feedbackAnswers = new ConcurrentHashMap<>();
        this.feedbackChoice = new ConcurrentHashMap<>();
        this.feedbackForms = new ConcurrentHashMap<>();

        this.feedbackFormsKeys = new ArrayList<>();
        this.feedbackChoiceKeys = new ArrayList<>();
        this.feedbackAnswersKeys = new ArrayList<>();

        newAnswers = new ConcurrentHashMap<>();
    }

    /**
     * Affects only rows bound after this call, because nothing is re-notified here.
     */
    public void setEventColor(String color) {
        eventColor = color;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type. RecyclerView therefore reuses a holder only for
        // the same position, and onCreateViewHolder can use viewType as an index into
        // feedbackFormsKeys.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids mirror positions, so an item's id changes whenever update() reorders the forms.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Types 0 to size-1 are question rows. The type equal to size is the trailing submit row
        // that getItemCount adds.
        if(viewType < feedbackForms.size()) {
            // Create a new view.
            FeedbackForm item = feedbackForms.get(feedbackFormsKeys.get(viewType));
            // This detached layout is never returned. It serves only to give
            // hideKeyboardClickingOutKeyboard a parent view in the two comment branches.
            View v = LayoutInflater.from(context).inflate(R.layout.activity_event_feedback, null);
            Log.v("EVENT FEEDBACK ADAPTER", "onCreateViewHolder = " + viewType);

            // The branches below compare with equalsIgnoreCase, so upper-casing here does not
            // change which branch matches.
            String nameTitle = item.getType().toUpperCase();

            if (nameTitle.equalsIgnoreCase("INSTRUCTIONAL COPY")) {
                View layout = LayoutInflater.from(context).inflate(R.layout.event_feedback_instruction, parent, false);
                return new EventFeedbackInstructionViewHolder(layout);
            } else if (nameTitle.equalsIgnoreCase("SLIDER")) {
                View layout = LayoutInflater.from(context).inflate(R.layout.event_feedback_scale, parent, false);
                return new EventFeedbackScaleLikesViewHolder(layout);
            } else if (nameTitle.equalsIgnoreCase("STARS")) {
                View layout = LayoutInflater.from(context).inflate(R.layout.event_feedback_rating, parent, false);
                return new EventFeedbackRatingViewHolder(layout);
            } else if (nameTitle.equalsIgnoreCase("MULTIPLE CHOICE")) {
                View layout = LayoutInflater.from(context).inflate(R.layout.event_feedback_multichoice, parent, false);
                return new EventFeedbackMultiChoiceViewHolder(layout);
            } else if (nameTitle.equalsIgnoreCase("SINGLE CHOICE")) {
                View layout = LayoutInflater.from(context).inflate(R.layout.event_feedback_singlechoice, parent, false);
                return new EventFeedbackSingleChoiceViewHolder(layout);
            } else if (nameTitle.equalsIgnoreCase("TEXT FIELD")) {
                View layout = LayoutInflater.from(context).inflate(R.layout.event_feedback_small_comment, parent, false);
                EventFeedbackSmallCommentViewHolder viewHolder = new EventFeedbackSmallCommentViewHolder(layout);
                // Keyboard dismissal is wired once, when the holder is created, rather than on
                // every bind.
                CommonUtils.hideKeyboardClickingOutKeyboard(v.findViewById(R.id.parent), context, layout.findViewById(R.id.comment));

                return viewHolder;
            } else if (nameTitle.equalsIgnoreCase("TEXT AREA")) {
                View layout = LayoutInflater.from(context).inflate(R.layout.event_feedback_large_comments, parent, false);
                EventFeedbackLargeCommentViewHolder viewHolder = new EventFeedbackLargeCommentViewHolder(layout);
                CommonUtils.hideKeyboardClickingOutKeyboard(v.findViewById(R.id.parent), context, layout.findViewById(R.id.comment));

                return viewHolder;
            }
        } else if(viewType == feedbackForms.size()) {
            // The submit row has no form item behind it; its click listener and tint are set at
            // bind time.
            View layout = LayoutInflater.from(context).inflate(R.layout.event_feedback_submit_form, parent, false);
            return new EventFeedbackSubmitFormViewHolder(layout);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Question rows are bound by type string. Each branch casts the holder to the class
        // onCreateViewHolder built for the same type.
        if(position < feedbackForms.size()) {
            // Replace the contents of the view with that element
            FeedbackForm item = feedbackForms.get(feedbackFormsKeys.get(position));
            Log.v("EVENT FEEDBACK ADAPTER", "onBindViewHolder = " + position);

            // When the title is null, neither the header nor the description is set, so the row
            // keeps its inflated texts.
            if(item.getType().equalsIgnoreCase("INSTRUCTIONAL COPY")) {
                EventFeedbackInstructionViewHolder viewHolder = (EventFeedbackInstructionViewHolder) holder;
                if(item.getTitle() != null) {
                    viewHolder.header.setTextColor(Color.parseColor(eventColor));
                    viewHolder.header.setText(item.getTitle());
                    viewHolder.description.setText(item.getInstructionalCopy());
                }
            } else if(item.getType().equalsIgnoreCase("SLIDER")) {
                // Scale Likes
                EventFeedbackScaleLikesViewHolder viewHolder = (EventFeedbackScaleLikesViewHolder) holder;
                viewHolder.question.setText(item.getTitle());
                // Max is set before min. Both come straight from the form, truncated to int; for
                // example, 9.7 becomes 9.
                viewHolder.seekBar.setMax((int) item.getSliderHighValue());
                viewHolder.seekBar.setMin((int) item.getSliderLowValue());

                // A stored answer replaces the default progress. The transformer of an earlier bind
                // is dropped first, so setting the progress here is not recorded as an answer.
                viewHolder.seekBar.setNumericTransformer(null);
                {
                    // The default is half of max, not the midpoint of the range: low 2 and high 10
                    // give 5, not 6. A stored answer overrides it below.
                    int midValue = viewHolder.seekBar.getMax()/2;
                    viewHolder.seekBar.setProgress(midValue);

                    if (!newAnswers.isEmpty()) {
                        for (String key : newAnswers.keySet()) {
                            if (key.equals(item.getFeedbackItemId())) {
                                // getSeekBarValue stores the value as an Integer, so parsing its
                                // string form reads it back. A value that fails to parse leaves
                                // the default progress.
                                int value = 0;
                                try {
                                    value = Integer.parseInt(newAnswers.get(key).getFeedbackAnswer().toString());
                                    viewHolder.seekBar.setProgress(value);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                // Attached only after the progress is settled. From here on, transform() is the
                // hook that reports and records slider values.
                viewHolder.seekBar.setNumericTransformer(new SeekBaRListener(item.getFeedbackItemId()));
                viewHolder.seekBar.setTrackColor(Color.parseColor(eventColor));
                viewHolder.seekBar.setThumbColor(Color.parseColor(eventColor), Color.parseColor(eventColor));
                viewHolder.seekBar.setRippleColor(Color.parseColor(eventColor));
                viewHolder.seekBar.setScrubberColor(Color.parseColor(eventColor));

                // Tick labels are rebuilt on each bind, so earlier children are removed first to
                // avoid duplicates.
                viewHolder.range.removeAllViews();
                viewHolder.range_even.removeAllViews();

                String sliderLabel = item.getSliderLabel();
                // The label style picks a pair of icons or, for CUSTOM, the two custom text
                // labels. Any other value leaves the visibilities as the layout or a previous bind
                // set them.
                if(sliderLabel.equalsIgnoreCase("THUMBS")) {
                    viewHolder.positive_label.setVisibility(View.VISIBLE);
                    viewHolder.negative_label.setVisibility(View.VISIBLE);
                    viewHolder.customer_label_positive.setVisibility(View.GONE);
                    viewHolder.customer_label_negative.setVisibility(View.GONE);

                    viewHolder.positive_label.setImageResource(R.drawable.ic_feedback_slider_like);
                    viewHolder.negative_label.setImageResource(R.drawable.ic_feedback_slider_unlike);
                } else if(sliderLabel.equalsIgnoreCase("SMILEYS")) {
                    viewHolder.positive_label.setVisibility(View.VISIBLE);
                    viewHolder.negative_label.setVisibility(View.VISIBLE);
                    viewHolder.customer_label_positive.setVisibility(View.GONE);
                    viewHolder.customer_label_negative.setVisibility(View.GONE);

                    viewHolder.positive_label.setImageResource(R.drawable.ic_feedback_slider_smile);
                    viewHolder.negative_label.setImageResource(R.drawable.ic_feedback_slider_sad);
                } else if(sliderLabel.equalsIgnoreCase("STARS")) {
                    viewHolder.positive_label.setVisibility(View.VISIBLE);
                    viewHolder.negative_label.setVisibility(View.VISIBLE);
                    viewHolder.customer_label_positive.setVisibility(View.GONE);
                    viewHolder.customer_label_negative.setVisibility(View.GONE);

                    viewHolder.positive_label.setImageResource(R.drawable.ic_feedback_slider_star);
                    viewHolder.negative_label.setImageResource(R.drawable.ic_feedback_slider_unstar);
                } else if(sliderLabel.equalsIgnoreCase("SIGNS")) {
                    viewHolder.positive_label.setVisibility(View.VISIBLE);
                    viewHolder.negative_label.setVisibility(View.VISIBLE);
                    viewHolder.customer_label_positive.setVisibility(View.GONE);
                    viewHolder.customer_label_negative.setVisibility(View.GONE);

                    viewHolder.positive_label.setImageResource(R.drawable.ic_feedback_slider_plus);
                    viewHolder.negative_label.setImageResource(R.drawable.ic_feedback_slider_minus);
                } else if(sliderLabel.equalsIgnoreCase("CUSTOM")) {
                    viewHolder.positive_label.setVisibility(View.GONE);
                    viewHolder.negative_label.setVisibility(View.GONE);
                    viewHolder.customer_label_positive.setVisibility(View.VISIBLE);
                    viewHolder.customer_label_negative.setVisibility(View.VISIBLE);

                    viewHolder.customer_label_positive.setText(item.getSliderCustomLabelHigh());
                    viewHolder.customer_label_negative.setText(item.getSliderCustomLabelLow());
                }

                // Steps are truncated to int. The loop below fills steps-1 intermediate labels
                // between the two fixed end labels.
                int sliderSteps = (int) item.getSliderSteps();
                float lowValue = item.getSliderLowValue();
                float maxValue = item.getSliderLowValue();

                float skipValue;

                viewHolder.range_even.setVisibility(View.GONE);
                viewHolder.range.setVisibility(View.VISIBLE);
                viewHolder.tvMaxValue.setVisibility(View.VISIBLE);
                viewHolder.tvLowValue.setVisibility(View.VISIBLE);

                // Runs steps+1 times. The passes i = 0 and i = steps only set the end texts; the
                // passes between add weighted labels. With low 0, high 10 and steps 4, the labels
                // read 0, 3, 5, 8, 10, since 2.5 and 7.5 round up. With steps 0, both end texts
                // are set on the single pass and nothing is added.
                for (int i = 0; i <= sliderSteps; i ++ ) {
                    if(i == 0) {
                        viewHolder.tvLowValue.setText("" + (int) item.getSliderLowValue());
                    }

                    if(i == sliderSteps) {
                        viewHolder.tvMaxValue.setText("" + (int) item.getSliderHighValue());
                    }

                    if(i > 0 && i < sliderSteps) {
                        View v = LayoutInflater.from(context).inflate(R.layout.event_feedback_scale_item, null);
                        // Zero width with weight 1 spreads the intermediate labels evenly across
                        // range.
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        param.gravity = Gravity.CENTER;
                        v.setLayoutParams(param);

                        if(i > 0) {
                            // This is the offset of tick i from low. It is rounded with Math.round
                            // before being added to lowValue, so the label is a whole number.
                            skipValue = (float) i * (item.getSliderHighValue() - item.getSliderLowValue()) / sliderSteps;
                            float value =  lowValue + Math.round(skipValue);
                            TextView tv = (TextView) v.findViewById(R.id.value);
                            tv.setText("" + (int) value);
                        } else {
                            skipValue = (float) i * (item.getSliderHighValue() - item.getSliderLowValue()) / sliderSteps;
                            float value =  lowValue + Math.round(skipValue);
                            TextView tv = (TextView) v.findViewById(R.id.value);
                            tv.setText("" + (int) value);
                        }

                        viewHolder.range.addView(v);
                    }
                }
            } else if(item.getType().equalsIgnoreCase("STARS")) {
                // Rating
                eventFeedbackRatingViewHolder = (EventFeedbackRatingViewHolder) holder;
                eventFeedbackRatingViewHolder.description.setText(item.getTitle());
                // Stars are rebuilt on each bind. Each star's listener gets its 1-based rank and
                // this row's container, so it works without the shared holder field.
                eventFeedbackRatingViewHolder.rating.removeAllViews();

                // The star count is truncated to int; 0 or less leaves the row without stars.
                int starAmount = (int) item.getStarsAmount();
                for (int i = 0; i < starAmount; i ++ ) {
                    View v = LayoutInflater.from(context).inflate(R.layout.event_feedback_rating_item, null);

                    v.findViewById(R.id.star).setOnClickListener(new StarClickListener(item.getFeedbackItemId(),
                            i + 1, eventFeedbackRatingViewHolder.rating));
                    eventFeedbackRatingViewHolder.rating.addView(v);
                }

                // A stored rating n activates the first n stars; for example, 3 lights indexes 0
                // to 2. A non-numeric answer is caught and logged, leaving the stars as inflated.
                if (!newAnswers.isEmpty()) {
                    try {
                        for (String key : newAnswers.keySet()) {
                            if (key.equals(item.getFeedbackItemId())) {
                                String value = newAnswers.get(key).getFeedbackAnswer().toString();
                                LinearLayout rating = eventFeedbackRatingViewHolder.rating;
                                for (int i = 0; i < rating.getChildCount(); i++) {
                                    View child = rating.getChildAt(i);
                                    if (i < Integer.parseInt(value)) {
                                        child.setActivated(true);
                                    } else {
                                        child.setActivated(false);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if(item.getType().equalsIgnoreCase("MULTIPLE CHOICE")) {
                // Multi Choice
                EventFeedbackMultiChoiceViewHolder viewHolder = (EventFeedbackMultiChoiceViewHolder) holder;
                viewHolder.description.setText(item.getTitle());
                // Choice rows are rebuilt from the form's choice list on each bind.
                viewHolder.multiChoice.removeAllViews();

                int choiceAmount = item.getChoiceItems().size();
                    View v = null;
                    TextView description = null;
                    CheckBox chb = null;

                    List<FeedbackChoiceItem> choiceItemsList = item.getChoiceItems();
                    // Sorts the form's own list in place, so the FeedbackForm keeps
                    // ChoiceItemComparator order afterwards.
                    Collections.sort(choiceItemsList, new ChoiceItemComparator());

                    for (int i = 0; i < choiceAmount; i ++ ) {
                        final FeedbackChoiceItem choiceItem = choiceItemsList.get(i);
                        v = LayoutInflater.from(context).inflate(R.layout.event_feedback_multichoice_item, null);
                        description = (TextView) v.findViewById(R.id.item_description);
                        description.setText(choiceItem.getTitle());

                        // The row layout's item_chb must be an AppCompatCheckBox for this cast to
                        // succeed.
                        chb = (AppCompatCheckBox) v.findViewById(R.id.item_chb);

                        // The state is restored before a listener is set on this freshly inflated
                        // box, so setChecked here reports nothing. A choice missing from a
                        // non-empty stored map is unchecked; an empty map leaves the inflated
                        // default.
                        if(!newAnswers.isEmpty()) {
                            try{
                                for (String key : newAnswers.keySet()) {
                                    if(key.equals(item.getFeedbackItemId())) {
                                        try {
                                            HashMap<String, Boolean> choices = newAnswers.get(key).getFeedbackChoices();

                                            if(choices.size() != 0) {
                                                if(choices.containsKey(choiceItem.getId())){
                                                    if(choices.get(choiceItem.getId())) {
                                                        chb.setChecked(true);
                                                    } else {
                                                        chb.setChecked(false);
                                                    }
                                                } else {
                                                    chb.setChecked(false);
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Tinting uses the API 21 setter, so older devices keep the default tint.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            chb.setButtonTintList(CommonUtils.getColorStateList(eventColor));
                        }

                        // Answers are keyed by the choice item's own form id, while the restore
                        // above looks up item.getFeedbackItemId(). A checked box reappears only
                        // when those two ids match.
                        chb.setOnCheckedChangeListener(new ChbListener(choiceItem.getId(), choiceItem.getFeedbackFormId(), chb));
                        viewHolder.multiChoice.addView(v);
                    }
            } else if(item.getType().equalsIgnoreCase("SINGLE CHOICE")) {
                // Single Choice
                EventFeedbackSingleChoiceViewHolder viewHolder = (EventFeedbackSingleChoiceViewHolder) holder;
                viewHolder.description.setText(item.getTitle());
                viewHolder.singleChoice.removeAllViews();

                List<FeedbackChoiceItem> choiceItemsList = item.getChoiceItems();
                // As with multiple choice, the form's list is sorted in place.
                Collections.sort(choiceItemsList, new ChoiceItemComparator());

                int choiceAmount = item.getChoiceItems().size();
                for (int i = 0; i < choiceAmount; i ++ ) {
                    View v = null;
                    TextView description = null;
                    final AppCompatRadioButton rdb;

                    final FeedbackChoiceItem choiceItem = choiceItemsList.get(i);
                    v = LayoutInflater.from(context).inflate(R.layout.event_feedback_singlechoice_item, null);
                    description = (TextView) v.findViewById(R.id.item_description);
                    description.setText(choiceItem.getTitle());

                    // The row layout's item_rdb must be an AppCompatRadioButton. Each button sits
                    // in its own inflated row, so exclusivity within a form is handled by
                    // RbListener, not by a shared group.
                    rdb = (AppCompatRadioButton) v.findViewById(R.id.item_rdb);
                    rdb.setTextColor(Color.BLACK);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        rdb.setButtonTintList(CommonUtils.getColorStateList(eventColor));
                    }

                    // Walks the stored choices. A true entry for this choice checks the button and
                    // stops; any entry seen before it unchecks. After a selection, getSingleChoice
                    // leaves only the chosen entry stored, so at most one button per form is
                    // restored as checked.
                    if (!newAnswers.isEmpty()) {
                        try{
                            for (String key : newAnswers.keySet()) {
                                if(key.equals(item.getFeedbackItemId())) {
                                    HashMap<String, Boolean> choices = newAnswers.get(key).getFeedbackChoices();

                                    for(String hashItem : choices.keySet()){
                                        if(choices.get(hashItem) && choiceItem.getId().equals(hashItem)) {
                                            rdb.setChecked(true);
                                            break;
                                        } else {
                                            rdb.setChecked(false);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The arguments are choice id, then form item id, matching the
                    // RbListener(radioButton, idItem, feedbackChoiceItemId) order.
                    RbListener rb = new RbListener(rdb, choiceItem.getId(), item.getFeedbackItemId());
                    rdb.setOnCheckedChangeListener(rb);

                    // Drops listeners left by earlier binds of the same choice in the same form.
                    // Iterating backwards keeps removals from shifting unvisited indexes. The
                    // newest listener, whose radioButton is the one now shown, is then kept.
                    for (int j = rblistnerArray.size() - 1; j >= 0; j--) {
                        RbListener old = rblistnerArray.get(j);
                        if (old.getIdItem().equals(rb.getIdItem()) && old.getFeedbackChoiceItemId().equals(rb.getFeedbackChoiceItemId())) {
                            rblistnerArray.remove(j);
                        }
                    }
                    if(!rblistnerArray.contains(rb)) {
                        rblistnerArray.add(rb);
                    }

                    viewHolder.singleChoice.addView(v);
                }
            } else if(item.getType().equalsIgnoreCase("TEXT FIELD")) {
                // Small comment
                EventFeedbackSmallCommentViewHolder viewHolder = (EventFeedbackSmallCommentViewHolder) holder;
                viewHolder.description.setText(item.getTitle());

                // Stored text is written back only when it is non-empty. The cast expects a
                // String; any other type is caught and logged.
                if (!newAnswers.isEmpty()) {
                    for (String key : newAnswers.keySet()) {
                        if (key.equals(item.getFeedbackItemId())) {
                            try {
                                String value = (String) newAnswers.get(key).getFeedbackAnswer();

                                if (value != null && !TextUtils.isEmpty(value)) {
                                    viewHolder.comment.setText(value);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }


                // Attached after the text is restored. setCommentWatcher first removes the watcher
                // from any earlier bind of this field.
                setCommentWatcher(viewHolder.comment, item.getFeedbackItemId());
            } else if(item.getType().equalsIgnoreCase("TEXT AREA")) {
                // Large comments
                EventFeedbackLargeCommentViewHolder viewHolder = (EventFeedbackLargeCommentViewHolder) holder;
                viewHolder.description.setText(item.getTitle());

                if (!newAnswers.isEmpty()) {
                    for (String key : newAnswers.keySet()) {
                        if (key.equals(item.getFeedbackItemId())) {
                            try {
                                String value = (String) newAnswers.get(key).getFeedbackAnswer();

                                // Same restore as the text field, except a failed cast is silently
                                // ignored.
                                if (value != null && !TextUtils.isEmpty(value)) {
                                    viewHolder.comment.setText(value);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }


                // Same watcher swap as the text field, keyed by this item's id.
                setCommentWatcher(viewHolder.comment, item.getFeedbackItemId());
            }
        } else if(position == feedbackForms.size()) {
            EventFeedbackSubmitFormViewHolder viewHolder = (EventFeedbackSubmitFormViewHolder) holder;
            // A new listener is set on each bind; clicking only forwards to callback.submit().
            viewHolder.submitBtn.setOnClickListener(new SubmitClickListener());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.submitBtn.setBackgroundTintList(CommonUtils.getColorStateList(eventColor));
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for submit: 3 forms give positions 0 to 2 for questions and 3 for submit.
        // With no forms there are no rows at all, not even submit.
        return feedbackForms.size() > 0 ? feedbackForms.size() + 1 : 0;
    }

    /**
     * Replaces the adapter's data and refreshes the list
     */
    public void update(HashMap<String, FeedbackForm> feedbackForms,
                       HashMap<String, FeedbackChoiceItem> feedbackChoice,
                       HashMap<String, FeedbackAnswer> feedbackAnswers) {
        // Each map is cleared and refilled from the caller's map. Entries are copied, so later
        // additions or removals in the caller's maps are not seen.
        this.feedbackForms.clear();
        feedbackFormsKeys.clear();

        // Sorting a copy of the values gives the display order. The map is keyed by the caller's
        // keys, so each key must equal that form's getFeedbackItemId() for position lookups to
        // find it.
        List<FeedbackForm> feedbackFormsList = new ArrayList<>(feedbackForms.values());
        Collections.sort(feedbackFormsList, new FeedbackFormComparator());

        this.feedbackForms.putAll(feedbackForms);
        for (int i = 0; i < feedbackFormsList.size(); i++) {
            this.feedbackFormsKeys.add(feedbackFormsList.get(i).getFeedbackItemId());
        }
        Log.v("EVENT FEEDBACK ADAPTER", "feedbackForms count = " + this.feedbackForms.size());

        this.feedbackChoice.clear();
        feedbackChoiceKeys.clear();
        this.feedbackChoice.putAll(feedbackChoice);
        feedbackChoiceKeys.addAll(new ArrayList<>(this.feedbackChoice.keySet()));

        this.feedbackAnswers.clear();
        feedbackAnswersKeys.clear();
        this.feedbackAnswers.putAll(feedbackAnswers);
        feedbackAnswersKeys.addAll(new ArrayList<>(this.feedbackAnswers.keySet()));

        // newAnswers is left as is, so the rebind that follows restores answers already entered.
        notifyDataSetChanged();
    }

    /**
     * Records a comment as a new answer object, replacing any earlier answer for the form.
     */
    private void getComment(String feedbackFormId, String comment) {
        FeedbackAnswer answer = new FeedbackAnswer();
        answer.setFeedbackFormId(feedbackFormId);
        answer.setFeedbackAnswer(comment);

        addAnswer(feedbackFormId, answer);
    }

    /**
     * The int is stored boxed, which the slider and star restore code parse back. Star ratings
     * also come through here, so both controls share one answer shape.
     */
    private void getSeekBarValue(String feedbackFormId, int value) {
        FeedbackAnswer answer = new FeedbackAnswer();
        answer.setFeedbackFormId(feedbackFormId);
        answer.setFeedbackAnswer(value);

        addAnswer(feedbackFormId, answer);
    }

    /**
     * A fresh answer object is built and replaces any earlier answer for the form.
     */
    private void getSingleChoice(String feedbackFormId, String choice, boolean isChecked) {
        FeedbackAnswer answer = new FeedbackAnswer();
        answer.setFeedbackFormId(feedbackFormId);
        // Removing first forces addAnswerForMultichoice down its insert branch, so the stored
        // choices hold only this one entry.
        newAnswers.remove(feedbackFormId);

        addAnswerForMultichoice(feedbackFormId, answer, choice, isChecked);
    }

    /**
     * Reuses the stored answer, so toggles accumulate: check A, check B, then uncheck A leaves
     * {A:false, B:true}. Unchecked choices stay as false entries rather than being removed.
     */
    private void getMultiChoice(String feedbackFormId, String choice, boolean isChecked) {
        FeedbackAnswer answer = getAnswer(feedbackFormId);

        if(answer == null) {
            answer = new FeedbackAnswer();
            answer.setFeedbackFormId(feedbackFormId);
        }

        addAnswerForMultichoice(feedbackFormId, answer, choice, isChecked);
    }

    /**
     * A new answer is inserted only when the form has none yet. Both branches then set the choice
     * to isChecked on the stored answer's choices.
     */
    private void addAnswerForMultichoice(String feedbackFormId, FeedbackAnswer answer, String choice, boolean isChecked) {
        if(!newAnswers.containsKey(feedbackFormId)) {
            newAnswers.put(feedbackFormId, answer);
            newAnswers.get(feedbackFormId).getFeedbackChoices().put(choice, isChecked);
        } else {
            newAnswers.get(feedbackFormId).getFeedbackChoices().put(choice, isChecked);
            Log.e("NewAnswerSize", newAnswers.size() + "");
        }
    }

    /**
     * Both branches store the answer, so the last call for a form wins. The second branch only
     * adds a log of the map size.
     */
    private void addAnswer(String feedbackFormId, FeedbackAnswer answer) {
        if(!newAnswers.containsKey(feedbackFormId)) {
            newAnswers.put(feedbackFormId, answer);
        } else {
            newAnswers.put(feedbackFormId, answer);
            Log.e("NewAnswerSize", newAnswers.size() + "");
        }
    }

    /**
     * Scans the keys for an equal one and returns null when the form has no answer yet.
     * getMultiChoice treats null as the signal to start a new answer.
     */
    private FeedbackAnswer getAnswer(String feedbackFormId) {
        FeedbackAnswer answer = null;

        for (String key : newAnswers.keySet()) {
            if(key.equals(feedbackFormId)) {
                answer = newAnswers.get(key);
            }
        }

        return answer;
    }

    /**
     * The watcher is kept in the view's tag under R.id.comment so the next bind can remove it.
     * Without that, a reused field would stack watchers and keep reporting under stale ids.
     */
    private void setCommentWatcher(TextView comment, String feedbackItemId) {
        Object old = comment.getTag(R.id.comment);
        if (old instanceof TextWatcher) {
            comment.removeTextChangedListener((TextWatcher) old);
        }
        CommentChangeListener watcher = new CommentChangeListener(feedbackItemId);
        comment.setTag(R.id.comment, watcher);
        comment.addTextChangedListener(watcher);
    }

    /**
     * Invoked from the listeners on each change, before the adapter records the same value.
     * getSingleChoice carries no flag because RbListener reports only selections.
     */
    public interface OnFeedbackCallback {
        public void getComment(String feedbackFormId, String comment);
        public void getSeekBarValue(String feedbackFormId, int value);
        public void getMultiChoice(String feedbackFormId, String choice, boolean isChecked);
        public void getSingleChoice(String feedbackFormId, String choice);
        public void submit();
    }

    /**
     * One watcher per bound comment field, tied to the form item id it reports under.
     */
    private class CommentChangeListener implements TextWatcher {
        private String feedbackId;

        public CommentChangeListener(String feedbackId) {
            this.feedbackId = feedbackId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only trimmed text is reported; for example, "  ok " reports "ok". Cleared or
            // whitespace-only fields report nothing, so the last non-empty comment stays recorded.
            if(!s.toString().trim().isEmpty()) {
                callback.getComment(feedbackId, s.toString().trim());
                getComment(feedbackId, s.toString().trim());
            }
        }
    }

    private class SubmitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            callback.submit();
        }
    }

    /**
     * Used as a change hook rather than for formatting. It is swapped out while bind sets the
     * progress so that restoring is not recorded.
     */
    private class SeekBaRListener extends DiscreteSeekBar.NumericTransformer {
        private String feedbackFormItemId;

        public SeekBaRListener(String feedbackFormItemId) {
            this.feedbackFormItemId = feedbackFormItemId;
        }

        @Override
        public int transform(int value) {
            // Reports and records the value, then returns it unchanged so the bar's indicator
            // shows the raw number.
            callback.getSeekBarValue(feedbackFormItemId, value);
            getSeekBarValue(feedbackFormItemId, value);
            return value;
        }
    }

    /**
     * Listener for one radio button. idItem is the choice id and feedbackChoiceItemId is the form
     * item id.
     */
    private class RbListener implements CompoundButton.OnCheckedChangeListener {
        private String idItem;
        private String feedbackChoiceItemId;

        /**
         * Null when built with the two-argument constructor; changeState then does nothing.
         */
        private RadioButton radioButton;

        public RbListener(RadioButton radioButton, String idItem, String feedbackChoiceItemId) {
            this.radioButton = radioButton;
            this.idItem = idItem;
            this.feedbackChoiceItemId = feedbackChoiceItemId;
        }

        public RbListener(String idItem, String feedbackChoiceItemId) {
            this.idItem = idItem;
            this.feedbackChoiceItemId = feedbackChoiceItemId;
        }

        public String getFeedbackChoiceItemId() {
            return feedbackChoiceItemId;
        }

        public String getIdItem() {
            return idItem;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only selections are handled. Unchecking, including through changeState on siblings,
            // returns here without reporting.
            if(isChecked) {
                callback.getSingleChoice(feedbackChoiceItemId, idItem);
                getSingleChoice(feedbackChoiceItemId, idItem, isChecked);

                if(!rblistnerArray.isEmpty()) {
                    for(RbListener listener : rblistnerArray) {
                        // Unchecks every other listed choice of the same form. Each
                        // setChecked(false) re-enters onCheckedChanged with false and stops there.
                        if(!listener.getIdItem().equals(idItem) && listener.getFeedbackChoiceItemId().equals(feedbackChoiceItemId)) {
                            listener.changeState(false);
                        }
                    }
                }
            }
        }

        public void changeState(boolean b) {
            if(radioButton != null) {
                radioButton.setChecked(b);
            }
        }
    }

    /**
     * Listener for one checkbox. idItem is the choice id and feedbackChoiceId is the choice's form
     * id.
     */
    private class ChbListener implements CompoundButton.OnCheckedChangeListener {
        CheckBox chb;
        private String idItem;
        private String feedbackChoiceId;

        public ChbListener(String idItem, String feedbackChoiceId, CheckBox chb) {
            this.idItem = idItem;
            this.feedbackChoiceId = feedbackChoiceId;
            this.chb = chb;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Both branches behave alike: the stored entry for this choice is set to isChecked, so
            // unchecking records false rather than removing it.
            if(isChecked) {
                callback.getMultiChoice(feedbackChoiceId, idItem, isChecked);
                getMultiChoice(feedbackChoiceId, idItem, isChecked);
            } else {
                callback.getMultiChoice(feedbackChoiceId, idItem, isChecked);
                getMultiChoice(feedbackChoiceId, idItem, isChecked);
            }
        }
    }

    /**
     * Listener for one star. selectedStar is its 1-based rank within starRatingBox.
     */
    private class StarClickListener implements View.OnClickListener {
        private int selectedStar = 0;
        private LinearLayout starRatingBox;
        private String feedbackFormId;

        public StarClickListener(String feedbackFormId, int selectedStar, LinearLayout starRatingBox) {
            this.selectedStar = selectedStar;
            this.starRatingBox = starRatingBox;
            this.feedbackFormId = feedbackFormId;
        }

        @Override
        public void onClick(View v) {
            // Stars with an index below the rank are activated: clicking rank 3 lights indexes 0,
            // 1 and 2 and clears the rest.
            for(int i = 0; i < starRatingBox.getChildCount(); i++) {
                View child = starRatingBox.getChildAt(i);

                if(i < selectedStar) {
                    child.setActivated(true);
                } else {
                    child.setActivated(false);
                }
            }

            if(selectedStar != 0) {
                // Ratings go through the seek bar callback and storage path, so the host receives
                // them as numeric values.
                callback.getSeekBarValue(feedbackFormId, selectedStar);
                getSeekBarValue(feedbackFormId, selectedStar);
            }
        }
    }

    /**
     * Points at the rating holder most recently bound; it is reassigned on each stars bind and
     * read only within that branch.
     */
    private EventFeedbackRatingViewHolder eventFeedbackRatingViewHolder;
}
