/*
 * Draws a row of dots for a ViewPager's pages, centred in the view, with the current page's dot in
 * the fill colour. It registers itself as the pager's page-change listener, redraws on page
 * selection or notifyDataSetChanged, and passes every page event on to an optional outer listener.
 * The page count and current page are read from the pager at draw time. setViewPager has to come
 * before setCurrentItem, which drives the pager directly.
 */
package com.bt.rikyou.overlappingdisappear.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bt.rikyou.overlappingdisappear.R;

/**
 * 轮播下的小圆点: one dot a page of the ViewPager, the current page's dot filled in its own
 * colour.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius of 4 dp in pixels, for example 8 px at density 2.
     */
    private final float mRadius;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintPage.setColor(context.getResources().getColor(R.color.indicator_page));
        mPaintFill.setColor(context.getResources().getColor(R.color.indicator_fill));
        mRadius = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing until a pager with an adapter is attached.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // A centre-to-centre spacing of three radii leaves a gap of one radius between dots.
        float step = mRadius * 3;
        // Centres the row: with width 100, radius 4 and 3 pages, step is 12 and the outer centres
        // lie 24 apart, so the first centre is at (100 - 24) / 2 = 38 and the last is at 62.
        float left = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, getHeight() / 2f, mRadius,
                    i == mViewPager.getCurrentItem() ? mPaintFill : mPaintPage);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // The indicator listens itself, so it can redraw on selection and forward events to
        // mListener.
        mViewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Throws a NullPointerException if no pager has been attached yet.
        mViewPager.setCurrentItem(item);
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only redraws; the count comes from the adapter at the next draw, so a change in the
        // number of pages shows then.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
