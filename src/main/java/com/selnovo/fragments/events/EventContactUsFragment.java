/*
 * Shows one event page's contact screen. On each resume it asks the presenter for that page's
 * data, and the presenter answers through updateContactInfo (description and logo) and
 * updateContactUsers (the contact rows). Both callbacks post their work to the UI thread and fill
 * the views that initViews looks up, so they depend on onViewCreated having run first. Each
 * contact row is wired to a dial intent and an email intent when its number or address is
 * non-empty. Sections stay hidden until data arrives, and onDestroy releases the presenter.
 */
package com.selnovo.fragments.events;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.comparators.ContactComparator;
import com.selnovo.holders.impl.ContactDetailsViewHolder;
import com.selnovo.models.db.CompanyContact;
import com.selnovo.models.db.ContactDetails;
import com.selnovo.models.db.Page;
import com.selnovo.presenters.impl.EventContactUsPresenter;
import com.selnovo.presenters.interfaces.IEventContactUsPresenter;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventContactUsView;
import com.selnovo.views.IEventFragment;

import java.util.Collections;
import java.util.List;

/**
 * Contact screen for one event page. newInstance also puts the page in the arguments, so an
 * instance the system recreates reads it back in onCreateView.
 */
public class EventContactUsFragment extends Fragment implements IEventContactUsView, IEventFragment {

    private LinearLayout descriptionLayout;
    private LinearLayout contactLayout;
    private LinearLayout contactList;

    private TextView descriptionTitle;
    private TextView contactDetailsTitle;
    private ImageView logo;
    private TextView description;

    private Page page;

    /**
     * The presenter is given this fragment as its view as soon as the fragment is built; onDestroy
     * releases it.
     */
    private IEventContactUsPresenter presenter = new EventContactUsPresenter(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This replaces the field set in newInstance with the copy from the arguments, which
        // requires non-null arguments as newInstance provides.
        page = (Page) getArguments().getSerializable("page");
        return inflater.inflate(R.layout.event_contact_us, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }

    private void initViews(View v) {
        descriptionLayout = (LinearLayout) v.findViewById(R.id.description_layout);
        contactLayout = (LinearLayout) v.findViewById(R.id.contact_layout);
        descriptionTitle = (TextView) v.findViewById(R.id.description_title);
        contactDetailsTitle = (TextView) v.findViewById(R.id.contact_details_title);
        logo = (ImageView) v.findViewById(R.id.logo);
        description = (TextView) v.findViewById(R.id.description_value);
        contactList = (LinearLayout) v.findViewById(R.id.contact_details_list);

        // Both sections start hidden; only the update callbacks show them, and only when they have
        // content.
        descriptionLayout.setVisibility(View.GONE);
        contactLayout.setVisibility(View.GONE);
    }

    @Override
    public void applyColorScheme(final String colorScheme) {
        // A null scheme or a detached fragment is ignored. The null checks inside the runnable
        // cover a post that runs before initViews has found the title views.
        if (colorScheme == null || !isAdded()) {return;}
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int color = CommonUtils.parseColor(colorScheme);
                if (descriptionTitle != null) {
                    descriptionTitle.setTextColor(color);
                }
                if (contactDetailsTitle != null) {
                    contactDetailsTitle.setTextColor(color);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Data is requested again on every resume, so coming back to the screen refreshes it; a
        // null page or page id sends no request.
        if (page != null) {
            if (page.getId() != null) {
                presenter.getData(page.getId());
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        presenter.release();
        super.onDestroy();
    }

    /**
     * The page is stored both in the field and in the arguments, so a recreated fragment still has
     * it.
     */
    public static EventContactUsFragment newInstance(Page page) {
        EventContactUsFragment fragment = new EventContactUsFragment();
        fragment.page = page;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void updateContactInfo(final ContactDetails contactDetails) {
        // isAdded is checked only when posting; the runnable does not check it again when it runs.
        if (!isAdded()) {return;}

        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A null or empty description hides the section. The logo is loaded only when an
                // icon is given; otherwise the current image is left as it is.
                if (contactDetails.getDescription() != null && !TextUtils.isEmpty(contactDetails.getDescription())) {
                    descriptionLayout.setVisibility(View.VISIBLE);
                    description.setText(contactDetails.getDescription());
                } else {
                    descriptionLayout.setVisibility(View.GONE);
                }
                if (contactDetails.getIcon() != null) {
                    HCApplication.getImageLoader().displayImage(contactDetails.getIcon(), logo, HCApplication.getDisplayImageOption());
                }

            }
        });
    }

    @Override
    public void updateContactUsers(final List<CompanyContact> contacts) {
        if (!isAdded()) {return;}
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Removing the old rows first means repeated calls, one per resume, replace the
                // list instead of appending to it.
                contactList.removeAllViews();
                if (!contacts.isEmpty()) {
                    // This sorts the caller's list in place.
                    Collections.sort(contacts, new ContactComparator());
                    for ( CompanyContact contact : contacts) {
                        // A contact that throws is logged and skipped, so the others still appear.
                        // contactLayout is shown only after at least one row is added, so if every
                        // row fails the section keeps its earlier visibility.
                        try {
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.contact_details_view_item, null);
                            // The listener stays null when the number is null or empty, and the
                            // same holds for email below.
                            PhoneClickListener pcl = null;
                            if (contact.getMobileNumber() != null && !contact.getMobileNumber().isEmpty()) {
                                pcl = new PhoneClickListener(contact.getMobileNumber());
                            }
                            EmailClickListener ecl = null;
                            if (contact.getEmailAddress() != null && !contact.getEmailAddress().isEmpty()) {
                                ecl = new EmailClickListener(contact.getEmailAddress());
                            }
                            new ContactDetailsViewHolder(view, pcl, ecl).setData(contact);

                            contactList.addView(view);
                            contactLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    contactLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public String getTitle(Context context) {
        // The title is read from resources, so it follows the given context's locale.
        return context.getString(R.string.contact_us);
    }

    private class PhoneClickListener implements View.OnClickListener {


        private String phone;

        public PhoneClickListener(String phone) {
            this.phone = phone;

        }

        @Override
        public void onClick(View view) {
            // A "+" is put before the stored number, so a stored 4412345 opens the dialer with
            // tel:+4412345. If no dialer app exists, the error is only logged.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+" + phone, null));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    private class EmailClickListener implements View.OnClickListener {


        private String email;

        public EmailClickListener(String email) {
            this.email = email;
        }

        @Override
        public void onClick(View view) {
            try {
                Intent emailActivity = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));

                startActivity(emailActivity);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }
}
