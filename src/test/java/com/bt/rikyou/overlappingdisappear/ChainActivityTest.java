package com.bt.rikyou.overlappingdisappear;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bt.rikyou.overlappingdisappear.activity.ChainActivity;
import com.bt.rikyou.overlappingdisappear.base.LocalHelper;
import com.bt.rikyou.overlappingdisappear.bean.LeverBean;
import com.bt.rikyou.overlappingdisappear.sqlite.ChainDao;
import com.bt.rikyou.overlappingdisappear.view.GridSurfaceView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFrameSurfaceView.class)
public class ChainActivityTest {
    private ActivityController<ChainActivity> controller;
    private ChainActivity activity;
    private GridSurfaceView content;
    private GridSurfaceView goal;
    private LeverBean bean;

    private void open(int difficult, int lever) throws Exception {
        ChainDao dao = new ChainDao(RuntimeEnvironment.getApplication());
        bean = dao.queryLevel(difficult, lever);
        dao.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChainActivity.class);
        intent.putExtra("TYPE", "Chain");
        intent.putExtra("Lever", bean);
        controller = Robolectric.buildActivity(ChainActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        content = activity.findViewById(R.id.gsv_content);
        goal = activity.findViewById(R.id.gsv_goal);
        frame(content);
        frame(goal);
        // ChainActivity hands the views their shapes 50 ms after it starts
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        frame(content);
        frame(goal);
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static Bitmap frame(GridSurfaceView view) throws InterruptedException {
        return ((ShadowFrameSurfaceView) Shadow.extract(view)).frame();
    }

    private static List<List<Point>> shapes(String json) {
        return new Gson().fromJson(json, new TypeToken<List<List<Point>>>() {
        }.getType());
    }

    private float field(String name) throws Exception {
        Field f = GridSurfaceView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(content);
    }

    /** Drags the shape that starts at polygon by (dx, dy) grid units, from its middle. */
    private void drag(List<Point> polygon, int dx, int dy) throws Exception {
        int b = content.mBolckWidth;
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (Point p : polygon) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        float x = field("offsetLeft") + (minX + maxX) * b / 2f + 0.5f;
        float y = field("offsetTop") + (minY + maxY) * b / 2f + 0.5f;
        long down = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            content.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    x + dx * b * step / 4f, y + dy * b * step / 4f, 0));
        }
        content.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x + dx * b, y + dy * b, 0));
    }

    /** Moves every shape but the first to its goal place beside the first; the last shape first. */
    private void solve() throws Exception {
        List<List<Point>> init = shapes(bean.INIT_STATE);
        List<List<Point>> target = shapes(bean.GOAL_STATE);
        for (int i = init.size() - 1; i > 0; i--) {
            int dx = (target.get(i).get(0).x - target.get(0).get(0).x) - (init.get(i).get(0).x - init.get(0).get(0).x);
            int dy = (target.get(i).get(0).y - target.get(0).get(0).y) - (init.get(i).get(0).y - init.get(0).get(0).y);
            if (dx != 0 || dy != 0) {
                drag(init.get(i), dx, dy);
            }
        }
    }

    /** Waits for the timer thread to see the match and show the finish dialog. */
    private static Dialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void solvingByTouchShowsTheFinishDialogAndSavesTheRecord() throws Exception {
        open(1, 1);
        solve();
        Dialog dialog = awaitDialog();
        assertNotNull(dialog);
        String time = ((TextView) dialog.findViewById(R.id.tv_finish_time)).getText().toString();
        assertEquals(time, ((TextView) dialog.findViewById(R.id.tv_record)).getText().toString());
        int seconds = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
        assertTrue(seconds >= 1 && seconds < 5999);
        ChainDao dao = new ChainDao(activity);
        assertEquals(seconds, dao.queryLevel(1, 1).RECORD);
        dao.close();
        assertEquals(2, LocalHelper.getCurLevel(1));
    }
}
