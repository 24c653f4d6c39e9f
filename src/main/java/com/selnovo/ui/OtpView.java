/*
 * The constructors build the four fields in code and chain them: each field gets a watcher that
 * knows the field after it and a key listener that knows the field before it, so focus walks
 * forward on typing and back on delete. getOTP joins the four texts, and the public fields let
 * callers read, fill or focus single boxes.
 */
package com.selnovo.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Row of four one-digit fields for a 4-digit PIN. A typed digit moves the focus to the next
 * field; delete in an empty field goes back to the previous one and clears it.
 */
public class OtpView extends LinearLayout {

    /**
     * This margin goes on both sides of every field and is converted to pixels for each field, so
     * neighbouring fields sit 16 dp apart.
     */
    private static final int FIELD_MARGIN_DP = 8;

    public EditText mOtpOneField;
    public EditText mOtpTwoField;
    public EditText mOtpThreeField;
    public EditText mOtpFourField;

    public OtpView(Context context) {
        super(context);
        init(context);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        mOtpOneField = createField(context);
        mOtpTwoField = createField(context);
        mOtpThreeField = createField(context);
        mOtpFourField = createField(context);

        // The first field gets no previous and the fourth no next, so a delete in an empty first
        // field or a digit typed into the fourth falls through to the default handling.
        EditText[] fields = {mOtpOneField, mOtpTwoField, mOtpThreeField, mOtpFourField};
        for (int i = 0; i < fields.length; i++) {
            EditText previous = i > 0 ? fields[i - 1] : null;
            EditText next = i < fields.length - 1 ? fields[i + 1] : null;
            fields[i].addTextChangedListener(new MoveForwardWatcher(next));
            fields[i].setOnKeyListener(new MoveBackKeyListener(previous));
        }
    }

    private EditText createField(Context context) {
        // HcEdittext applies the app font in its constructor, before the input type and filter
        // below are set. The LengthFilter of 1 drops a second typed digit instead of replacing the
        // first.
        EditText field = new HcEdittext(context);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        field.setGravity(Gravity.CENTER);
        field.setMaxLines(1);
        field.setEms(1);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FIELD_MARGIN_DP,
                getResources().getDisplayMetrics());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);
        // The fields are added in the order createField is called, so the first field is leftmost.
        addView(field, params);
        return field;
    }

    /**
     * The four digits as typed, in order; "" when nothing is typed.
     */
    public String getOTP() {
        // Fields can be filled out of order, so the result may be shorter than four characters:
        // digits in only the first and third field give a two-character string.
        return mOtpOneField.getText().toString()
                + mOtpTwoField.getText().toString()
                + mOtpThreeField.getText().toString()
                + mOtpFourField.getText().toString();
    }

    private static class MoveForwardWatcher implements TextWatcher {
        private final EditText next;

        MoveForwardWatcher(EditText next) {
            this.next = next;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Focus moves only once the field holds its single digit. Clearing a field leaves it
            // at length 0, as setText("") in MoveBackKeyListener does, so it does not push focus
            // forward again.
            if (s.length() == 1 && next != null) {
                next.requestFocus();
            }
        }
    }

    private static class MoveBackKeyListener implements OnKeyListener {
        private final EditText previous;

        MoveBackKeyListener(EditText previous) {
            this.previous = previous;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of delete in a field that is already empty is handled here. In a
            // field holding a digit this returns false, so the editor removes the digit itself,
            // and the next delete then steps back.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && ((EditText) v).getText().length() == 0 && previous != null) {
                // The previous field is cleared before it gets focus, so one delete both moves
                // back and erases that digit; for example, from an empty fourth field it wipes the
                // third.
                previous.setText("");
                previous.requestFocus();
                return true;
            }
            return false;
        }
    }
}
