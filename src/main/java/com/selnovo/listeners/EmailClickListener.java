/*
 * Turns a click into a new email to one fixed address, and only logs the error when no installed
 * app handles a mailto link.
 */
package com.selnovo.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens an email app with a new message to the given address.
 */
public class EmailClickListener implements View.OnClickListener {
    private Context ctx;
    private String email;

    public EmailClickListener(Context ctx, String email) {
        this.ctx = ctx;
        this.email = email;
    }

    @Override
    public void onClick(View v) {
        try {
            // Trimming keeps spaces around the stored address out of the mailto URI, and
            // ACTION_SENDTO with that scheme reaches only email apps.
            Intent emailActivity = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.trim()));
            ctx.startActivity(emailActivity);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
