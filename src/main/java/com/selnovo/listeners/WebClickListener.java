/*
 * Click listener that opens a stored web address in a viewer app through an ACTION_VIEW intent,
 * adding a scheme first when none is present.
 */
package com.selnovo.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class WebClickListener implements View.OnClickListener {
    private String webPage;
    private Context ctx;
    public WebClickListener(Context ctx, String web){
        webPage = web;
        this.ctx = ctx;
    }
    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (!webPage.toLowerCase().contains("http://") && !webPage.toLowerCase().contains("https://")) {
                webPage = "http://" + webPage;
            }
            intent.setData(Uri.parse(webPage));
            ctx.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
