/*
 * Click listener that opens the dialer prefilled with a stored phone number through an ACTION_DIAL
 * intent on the given context.
 */
package com.selnovo.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class PhoneClickListener implements View.OnClickListener{
    private String phoneTxt;
    private Context ctx;
    public PhoneClickListener(Context ctx, String phone){
        phoneTxt = phone;
        this.ctx = ctx;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneTxt, null));
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
