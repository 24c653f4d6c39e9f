/*
 * Displays one company contact row with name, subtitle, avatar, and phone and email buttons. The
 * constructor stores both click listeners, finds the views, and on Lollipop and newer tints the
 * buttons with the current event's color scheme. It then wires the listeners. That order matters
 * because setListeners reads the stored listener fields and the found views. setData fills the
 * text and chooses between a loaded circular image and an initials placeholder.
 */
package com.selnovo.holders.impl;

import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.models.db.CompanyContact;
import com.selnovo.models.db.Event;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;

public class ContactDetailsViewHolder extends BaseViewHolder {

    private TextView title;
    private TextView subTitle;
    private ImageView phone;
    private ImageView email;
    private FrameLayout logoBox;
    private ImageView logoImg;
    private RelativeLayout logoPlaceHolder;
    private HCTextView textPlaceHolder;

    /**
     * May be null. A null phone listener makes setListeners hide the phone button.
     */
    private View.OnClickListener phoneListener;
    private View.OnClickListener mailListener;

    public ContactDetailsViewHolder(View rootView, View.OnClickListener phoneListener, View.OnClickListener mailListener) {
        super(rootView);

        this.phoneListener = phoneListener;
        this.mailListener = mailListener;
        initViews();
        init();
        setListeners();

    }

    private void initViews() {
        title = (TextView) rootView.findViewById(R.id.title);
        subTitle = (TextView) rootView.findViewById(R.id.sub_title);
        phone = (ImageView) rootView.findViewById(R.id.phone);
        email = (ImageView) rootView.findViewById(R.id.email);
        logoBox = (FrameLayout) rootView.findViewById(R.id.logo_box);
        logoImg = (ImageView) rootView.findViewById(R.id.logo_img);
        logoPlaceHolder = (RelativeLayout) rootView.findViewById(R.id.user_logo_placeholder);
        textPlaceHolder = (HCTextView) rootView.findViewById(R.id.user_name_placeholder);
    }

    /**
     * setImageTintList exists only from API 21, hence the version check. Below API 21, or with no
     * current event or no scheme, the icons keep their drawable colors.
     */
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Event event = AppSingleton.getInstance().getCurrentEvent();
            if (event != null && event.getColourScheme() != null) {
                ColorStateList csl = CommonUtils.getColorStateList(event.getColourScheme());
                phone.setImageTintList(csl);
                email.setImageTintList(csl);
            }
        }
    }

    /**
     * contact must not be null. A null title or subtitle leaves that view's existing text
     * unchanged.
     */
    public void setData(CompanyContact contact) {
        if (contact.getTitle() != null) {
            title.setText(contact.getTitle());
        }

        if (contact.getSubTitle() != null) {
            subTitle.setText(contact.getSubTitle());
        }

        String user_icon = contact.getIconSmall();
        // The value is trimmed before the emptiness and "http" checks, so a whitespace-only string
        // falls to the placeholder branch.
        if (user_icon != null && !user_icon.trim().isEmpty() && user_icon.trim().contains("http")) {
            logoPlaceHolder.setVisibility(View.GONE);
            logoImg.setVisibility(View.VISIBLE);
            HCApplication.getImageLoader().displayImage(user_icon, logoImg, HCApplication.getDisplayImageOptionsCircle());
        } else {
            logoImg.setVisibility(View.GONE);
            // The initials come from the same title shown in the name field.
            String shortCut = CommonUtils.getShortcutsUserName(contact.getTitle());
            textPlaceHolder.setText(shortCut);
            logoPlaceHolder.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        if (phoneListener != null) {
            phone.setOnClickListener(phoneListener);

        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout stays the
            // same with or without a listener.
            phone.setVisibility(View.INVISIBLE);
        }

        if (mailListener != null) {
            email.setOnClickListener(mailListener);

        } else {
            email.setVisibility(View.INVISIBLE);
        }
    }
}
