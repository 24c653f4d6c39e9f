/*
 * One method that returns a title string, given a Context.
 */
package com.selnovo.views;

import android.content.Context;

public interface IEventFragment {

    public String getTitle(Context c);
}
