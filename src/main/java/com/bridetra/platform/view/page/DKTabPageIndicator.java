/*
 * Shows a horizontal row of text tabs for a ViewPager, one per adapter page, each titled by
 * getPageTitle. Clicking a tab switches the pager to that page, and a page change bolds the
 * matching tab. The indicator installs itself as the pager's page-change listener and forwards
 * every callback to the listener set through setOnPageChangeListener.
 */
package com.bridetra.platform.view.page;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签条: 每页一个标签, 点击翻页, 当前页加粗
 */
public class DKTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabs;

    private ViewPager pager;

    private ViewPager.OnPageChangeListener listener;

    public DKTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // This replaces any listener already on the pager, so other code should register through
        // setOnPageChangeListener instead.
        pager.setOnPageChangeListener(this);
        tabs.removeAllViews();
        // The adapter must be set before this call, or getAdapter returns null and the loop
        // throws.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of i is captured so each tab's click handler keeps its own page index.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(20, 10, 20, 10);
            tab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            tabs.addView(tab);
        }
        // The current page is bolded right away, since no onPageSelected arrives for the initial
        // page.
        select(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        listener = l;
    }

    private void select(int index) {
        // An index outside the tab range leaves every tab normal.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    public void onPageSelected(int position) {
        select(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
