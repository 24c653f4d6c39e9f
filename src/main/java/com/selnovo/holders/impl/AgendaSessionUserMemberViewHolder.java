/*
 * Shows one attendee avatar. If the small icon looks like a web address, a circular image is
 * loaded from it. Otherwise a placeholder is shown with initials that CommonUtils builds from the
 * attendee title. Both branches set the image and both placeholder views, so a reused row switches
 * cleanly between the two modes.
 */
package com.selnovo.holders.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.models.db.Attendee;
import com.selnovo.utils.CommonUtils;

public class AgendaSessionUserMemberViewHolder extends BaseViewHolder {

    private ImageView userLogo;
    private TextView userLogoNamePlaceHolder;
    private View userLogoPlaceHolder;

    public AgendaSessionUserMemberViewHolder(View rootView) {
        super(rootView);

        initViews();


    }

    private void initViews() {
        userLogo = (ImageView) rootView.findViewById(R.id.user_logo);
        userLogoPlaceHolder = rootView.findViewById(R.id.user_logo_placeholder);
        userLogoNamePlaceHolder = (TextView) rootView.findViewById(R.id.user_name_placeholder);

    }

    public void setData(Attendee attendee) {
        // A null attendee returns before touching any view, leaving the previous avatar in place.
        if (attendee == null) {
            return;
        }
        // The icon must be non-null, non-empty and contain "http". A bare filename such as
        // "avatar.png" falls back to the initials placeholder. The null test comes first so the
        // later calls are not made on null.
        if (attendee.getIconSmall() != null && !attendee.getIconSmall().isEmpty() && attendee.getIconSmall().contains("http")) {
            HCApplication.getImageLoader().displayImage(attendee.getIconSmall(),
                    userLogo, HCApplication.getDisplayImageOptionsCircle());
            userLogoNamePlaceHolder.setVisibility(View.GONE);
            userLogoPlaceHolder.setVisibility(View.GONE);
            userLogo.setVisibility(View.VISIBLE);
        } else {
            userLogoNamePlaceHolder.setVisibility(View.VISIBLE);
            userLogoPlaceHolder.setVisibility(View.VISIBLE);
            userLogo.setVisibility(View.GONE);
            String shortcuts = CommonUtils.getShortcutsUserName(attendee.getTitle());
            userLogoNamePlaceHolder.setText(shortcuts);
        }
    }

}
