/*
 * Tests the level list screen as it is opened from the menu. It covers paging at twenty levels a
 * page, the difficulty tabs, the page indicator's dots, and the open or locked colouring that
 * follows LocalHelper's progress. It also checks ChainDao's single-level query, list order and
 * record update. Pages are looked up by their adapter's first item id rather than by child order.
 * Dot colours are read from a bitmap that the indicator draws itself into.
 */
package com.bt.rikyou.overlappingdisappear;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bt.rikyou.overlappingdisappear.activity.ChainActivity;
import com.bt.rikyou.overlappingdisappear.activity.LevelActivity;
import com.bt.rikyou.overlappingdisappear.activity.MenuActivity;
import com.bt.rikyou.overlappingdisappear.base.LocalHelper;
import com.bt.rikyou.overlappingdisappear.bean.LeverBean;
import com.bt.rikyou.overlappingdisappear.sqlite.ChainDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LevelListTest {
    private ActivityController<LevelActivity> controller;
    private LevelActivity activity;

    private void openFromMenu(int button) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(button).performClick();
        // Builds the level screen from the intent the menu button started, so it gets the same
        // difficulty extra.
        controller = Robolectric.buildActivity(LevelActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        activity = controller.get();
        // Runs posted work so the pages and indicator are built before the checks.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private GridView page(int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            // Item ids are indices into the whole list, so page n's first item has id n * 20, for
            // example 20 for page 1.
            if (grid.getAdapter().getItemId(0) == index * 20) {
                return grid;
            }
        }
        throw new AssertionError("no page " + index);
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    private static int background(View item) {
        // Cells use colour resources as backgrounds, which come back as ColorDrawables.
        return ((ColorDrawable) item.getBackground()).getColor();
    }

    private int textColor(int id) {
        return ((Button) activity.findViewById(id)).getCurrentTextColor();
    }

    /** The colours of the indicator's dots, from left to right, as it draws them. */
    private List<Integer> dots() {
        View indicator = activity.findViewById(R.id.indicator);
        // Draws the indicator off screen at its laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        List<Integer> dots = new ArrayList<>();
        // Scans the middle row, where every dot's centre lies.
        int y = bitmap.getHeight() / 2;
        int start = -1;
        for (int x = 0; x <= bitmap.getWidth(); x++) {
            // A dot is a run of fully opaque pixels; x goes one past the width, so a dot that
            // touches the right edge is still closed.
            boolean inDot = x < bitmap.getWidth() && Color.alpha(bitmap.getPixel(x, y)) == 255;
            if (inDot && start < 0) {
                start = x;
            } else if (!inDot && start >= 0) {
                // Samples the middle of each run, away from the anti-aliased edges.
                dots.add(bitmap.getPixel((start + x) / 2, y));
                start = -1;
            }
        }
        return dots;
    }

    @Test
    public void menuOpensItsLevelsTwentyAPageAndTheTabsSwitchThem() {
        openFromMenu(R.id.btn_simple);
        // The title 简单 and the black text on the easy tab mark it as chosen.
        assertEquals("简单", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(Color.BLACK, textColor(R.id.btn_easy));
        assertEquals(Color.WHITE, textColor(R.id.btn_normal));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Easy has 24 levels: two pages of 20 and 4 in four columns, and page 1's first cell shows
        // level 21.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(4, page(0).getNumColumns());
        assertEquals(20, page(0).getAdapter().getCount());
        assertEquals(4, page(1).getAdapter().getCount());
        assertEquals("21", ((TextView) page(1).getChildAt(0)).getText().toString());
        // Two dots, with the first one filled for page 0.
        assertEquals(Arrays.asList(color(R.color.indicator_fill), color(R.color.indicator_page)), dots());

        activity.findViewById(R.id.btn_normal).performClick();
        // the indicator is to be redrawn for the new number of pages
        assertTrue(activity.findViewById(R.id.indicator).isDirty());
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.WHITE, textColor(R.id.btn_easy));
        assertEquals(Color.BLACK, textColor(R.id.btn_normal));
        // Normal fits its 12 difficulty-2 levels on one page, shown as one filled dot.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(12, page(0).getAdapter().getCount());
        assertEquals(2, ((LeverBean) page(0).getAdapter().getItem(0)).DIFFICULT);
        assertEquals(Arrays.asList(color(R.color.indicator_fill)), dots());

        activity.findViewById(R.id.btn_easy).performClick();
        // Back on easy, moving to page 1 fills the second dot.
        pager.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(color(R.color.indicator_page), color(R.color.indicator_fill)), dots());
        activity.findViewById(R.id.btn_difficult).performClick();
        shadowOf(getMainLooper()).idle();
        // Difficult has a single page, so one filled dot is shown.
        assertEquals(Arrays.asList(color(R.color.indicator_fill)), dots());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyOpenLevelsStartThePuzzleAndTheListShowsProgressOnReturn() {
        openFromMenu(R.id.btn_simple);
        // With no saved progress only index 0 is open, so cell 0 is open and cell 1 is locked.
        View open = page(0).getChildAt(0);
        View locked = page(0).getChildAt(1);
        assertEquals(color(R.color.lever_open), background(open));
        assertEquals(color(R.color.lever_locked), background(locked));
        locked.performClick();
        // A locked cell starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        open.performClick();
        Intent puzzle = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChainActivity.class.getName(), puzzle.getComponent().getClassName());
        // The open cell starts ChainActivity with level 1's bean.
        assertEquals(1, ((LeverBean) puzzle.getSerializableExtra("Lever")).LEVER);

        // solving level 1 opens level 2 (ChainActivity does this), shown when the list comes back
        controller.pause();
        // Progress changes while the list is paused; the resume has to rebuild the pages for cell
        // 1 to turn open.
        LocalHelper.setCurLevel(1, 2);
        controller.resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(color(R.color.lever_open), background(page(0).getChildAt(1)));
        // kept for the next start, and for its difficulty only
        LocalHelper.init(RuntimeEnvironment.getApplication());
        assertEquals(2, LocalHelper.getCurLevel(1));
        assertEquals(1, LocalHelper.getCurLevel(2));

        // a tap on page 2 gives the index into the whole list
        LocalHelper.setCurLevel(1, 21);
        // An open count of 21 opens index 20, the first cell of page 1.
        page(1).getChildAt(0).performClick();
        assertEquals(21, ((LeverBean) shadowOf(activity).getNextStartedActivity().getSerializableExtra("Lever")).LEVER);
    }

    @Test
    public void chainDaoFindsOneLevelInOrderAndUpdatesOnlyItsRecord() {
        ChainDao dao = new ChainDao(RuntimeEnvironment.getApplication());
        // Difficulty 1 has no level 25, so the query returns null.
        assertNull(dao.queryLevel(1, 25));
        // Only level 3 of difficulty 2 changes; its neighbour level 2 and level 3 of difficulty 1
        // keep 5999.
        dao.updateRecord(2, 3, 42);
        assertEquals(42, dao.queryLevel(2, 3).RECORD);
        assertEquals(5999, dao.queryLevel(2, 2).RECORD);
        assertEquals(5999, dao.queryLevel(1, 3).RECORD);
        List<LeverBean> levers = dao.queryLevers(2);
        // queryLevers returns the levels in ascending order, starting from 1.
        for (int i = 0; i < levers.size(); i++) {
            assertEquals(i + 1, levers.get(i).LEVER);
        }
        dao.close();
    }
}
