/*
 * Contract for a page indicator bound to a ViewPager: it receives page changes, can forward them
 * to another listener, and can be refreshed.
 */
package com.bt.rikyou.overlappingdisappear.view;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
