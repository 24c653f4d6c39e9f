package com.selnovo.ui;

import android.content.Context;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Use to disable the scrolling of viewPager or to disable horizontal scrolling
 * between viewpager and chid view.
 */
public class CustomViewPager extends ViewPager {


    private boolean isEnable = true;


    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        return (((v instanceof HorizontalScrollView) || (v instanceof PagerTabStrip)) || !isEnable) ? true : super.canScroll(v, checkV, dx, x, y);
    }


    public void setPagingEnable(boolean b) {
        this.isEnable = b;
    }


}
