/*
 * Shows one speaker row for a session: the speaker title as the name, plus either a circular photo
 * loaded from the small icon or a placeholder holding the title's first character. Each branch
 * sets the visibility of the photo and of both placeholder views. A reused row therefore shows
 * only the branch that matches its current speaker.
 */
package com.selnovo.holders.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.models.db.Speaker;

public class AgendaSessionSpeakerViewHolder extends BaseViewHolder {

    private TextView userName;
    private ImageView userLogo;
    private TextView userLogoNamePlaceHolder;
    private View userLogoPlaceHolder;

    public AgendaSessionSpeakerViewHolder(View rootView) {
        super(rootView);

        initViews();

    }

    private void initViews() {
        userName = (TextView) rootView.findViewById(R.id.speaker_name);
        userLogo = (ImageView) rootView.findViewById(R.id.user_logo);
        userLogoPlaceHolder = rootView.findViewById(R.id.user_logo_placeholder);
        userLogoNamePlaceHolder = (TextView) rootView.findViewById(R.id.user_name_placeholder);

    }

    public void setData(Speaker speaker) {
        // A null speaker returns before any view changes, so the row keeps its previous content.
        if (speaker == null) {
            return;
        }
        userName.setText(speaker.getTitle());
        // Any non-null icon value, including an empty string, takes the image-loading branch.
        if (speaker.getIconSmall() != null) {
            HCApplication.getImageLoader().displayImage(speaker.getIconSmall(),
                    userLogo, HCApplication.getDisplayImageOptionsCircle());
            userLogoNamePlaceHolder.setVisibility(View.GONE);
            userLogoPlaceHolder.setVisibility(View.GONE);
            userLogo.setVisibility(View.VISIBLE);
        } else {
            userLogoNamePlaceHolder.setVisibility(View.VISIBLE);
            userLogoPlaceHolder.setVisibility(View.VISIBLE);
            userLogo.setVisibility(View.GONE);
            // A null or empty title leaves the placeholder letter blank.
            String title = speaker.getTitle();
            // For the title "Keynote Speaker" this yields "K".
            String shortcuts = (title == null || title.isEmpty()) ? "" : title.substring(0, 1);
            userLogoNamePlaceHolder.setText(shortcuts);
        }
    }
}
