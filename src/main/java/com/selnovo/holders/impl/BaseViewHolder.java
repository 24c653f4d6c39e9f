/*
 * Stores the inflated root view that the agenda and contact holders search for their child views,
 * and returns it from getView.
 */
package com.selnovo.holders.impl;

import android.view.View;

public abstract class BaseViewHolder {

    protected View rootView;

    public BaseViewHolder(View rootView) {
        this.rootView = rootView;
    }

    public View getView() {
        return rootView;
    }
}
