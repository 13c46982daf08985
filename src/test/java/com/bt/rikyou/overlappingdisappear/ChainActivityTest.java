/*
 * Drives ChainActivity end to end under Robolectric, with the grid surface views shadowed so they
 * render a frame into a bitmap on demand. Each test reads a level from ChainDao, starts the
 * activity with it and renders both views. It then solves or mis-solves the puzzle with synthetic
 * drags computed from the level's JSON shape lists. Finally it checks the finish dialog, the timer
 * text, the saved record and the open-level count. The timer runs on a real thread, so the helpers
 * sleep and idle the main looper in rounds of 100 ms, for up to 3 s.
 */
package com.bt.rikyou.overlappingdisappear;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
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
    /**
     * The level under test; move and solve read its shapes, so it is replaced when a test goes on
     * to the next level.
     */
    private LeverBean bean;

    private void open(int difficult, int lever) throws Exception {
        open(difficult, lever, true);
    }

    /** firstFrame false hands the shapes over before the content view has drawn a frame. */
    private void open(int difficult, int lever, boolean firstFrame) throws Exception {
        // Reads the level straight from the database, so the test holds the same bean and shapes
        // that the activity receives.
        ChainDao dao = new ChainDao(RuntimeEnvironment.getApplication());
        bean = dao.queryLevel(difficult, lever);
        dao.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChainActivity.class);
        intent.putExtra("TYPE", "Chain");
        intent.putExtra("Lever", bean);
        controller = Robolectric.buildActivity(ChainActivity.class, intent).setup();
        activity = controller.get();
        // Runs work posted during setup before the views are looked up.
        shadowOf(getMainLooper()).idle();
        content = activity.findViewById(R.id.gsv_content);
        goal = activity.findViewById(R.id.gsv_goal);
        // Rendering first lets each view size its grid before the shapes arrive; skipping it tests
        // the shapes arriving first.
        if (firstFrame) {
            frame(content);
            frame(goal);
        }
        // ChainActivity hands the views their shapes 50 ms after it starts
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        // Renders again so the frames include the shapes.
        frame(content);
        frame(goal);
    }

    @After
    public void close() {
        // Null when a test has already destroyed the activity itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static Bitmap frame(GridSurfaceView view) throws InterruptedException {
        // The shadow draws the view into a bitmap, which the tests compare pixel for pixel.
        return ((ShadowFrameSurfaceView) Shadow.extract(view)).frame();
    }

    private static List<List<Point>> shapes(String json) {
        // Each level state is a JSON list of polygons, each a list of grid points with x and y.
        return new Gson().fromJson(json, new TypeToken<List<List<Point>>>() {
        }.getType());
    }

    private float field(String name) throws Exception {
        // Reads a private float of the content view by reflection; used for the grid's pixel
        // offsets.
        Field f = GridSurfaceView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(content);
    }

    /** Drags the shape that starts at polygon by (dx, dy) grid units, from its middle. */
    private void drag(List<Point> polygon, float dx, float dy) throws Exception {
        // Block size in pixels; every grid coordinate and drag distance below is scaled by it.
        int b = content.mBlockWidth;
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (Point p : polygon) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        // Touches the centre of the shape's bounding box plus half a pixel: with offsetLeft 10,
        // block 30 and x from 2 to 4, x is 10 + (2 + 4) * 30 / 2 + 0.5 = 100.5.
        float x = field("offsetLeft") + (minX + maxX) * b / 2f + 0.5f;
        float y = field("offsetTop") + (minY + maxY) * b / 2f + 0.5f;
        long down = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of a quarter each, 10 ms apart, so the view sees a gradual drag rather than
        // one jump.
        for (int step = 1; step <= 4; step++) {
            content.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    x + dx * b * step / 4, y + dy * b * step / 4, 0));
        }
        // The release lands at the full offset, 50 ms after the press.
        content.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x + dx * b, y + dy * b, 0));
    }

    /** How far shape i must move to stand to shape 0 as in the goal. */
    private int[] move(int i) {
        List<List<Point>> init = shapes(bean.INIT_STATE);
        List<List<Point>> target = shapes(bean.GOAL_STATE);
        // First points are compared relative to shape 0 in both states: if shape i starts 5 right
        // of shape 0 and must end 2 right of it, dx is 2 - 5 = -3.
        return new int[]{
                (target.get(i).get(0).x - target.get(0).get(0).x) - (init.get(i).get(0).x - init.get(0).get(0).x),
                (target.get(i).get(0).y - target.get(0).get(0).y) - (init.get(i).get(0).y - init.get(0).get(0).y)};
    }

    /** Moves every shape but the first to its goal place beside the first; the last shape first. */
    private void solve() throws Exception {
        List<List<Point>> init = shapes(bean.INIT_STATE);
        // Shape 0 never moves, since the moves are relative to it; shapes already in their
        // relative place are skipped.
        for (int i = init.size() - 1; i > 0; i--) {
            int[] d = move(i);
            if (d[0] != 0 || d[1] != 0) {
                drag(init.get(i), d[0], d[1]);
            }
        }
    }

    /** Touches the board outside every shape, which starts the timer, and waits for its first second. */
    private void startTimer() throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // Press and release at the same instant at the view's top-left corner.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // Polls until the display leaves 00:00, for up to 30 rounds of 100 ms, idling the main
        // looper so the timer's posted updates reach the TextView.
        for (int i = 0; i < 30 && text(activity.findViewById(R.id.tv_timer)).equals("00:00"); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Waits for the timer thread to see the match and show the finish dialog. */
    private static Dialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Returns the first dialog that is showing; null after about 3 s means the activity
            // saw no match.
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void solvingByTouchSavesTheRecordOpensTheNextLevelAndNextLoadsIt() throws Exception {
        open(1, 1);
        // the goal view shows the level's silhouette in black
        Bitmap target = frame(goal);
        int[] pixels = new int[target.getWidth() * target.getHeight()];
        target.getPixels(pixels, 0, target.getWidth(), 0, 0, target.getWidth(), target.getHeight());
        // At least one pure black pixel means the goal silhouette was drawn.
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.BLACK));
        // a solve within the timer thread's start would take no second
        startTimer();
        solve();
        Dialog dialog = awaitDialog();
        assertNotNull(dialog);
        String time = text(dialog.findViewById(R.id.tv_finish_time));
        // The stored record starts at 5999, so the first solve's time becomes the record shown.
        assertEquals(time, text(dialog.findViewById(R.id.tv_record)));
        // Parses mm:ss, so 01:05 gives 1 * 60 + 5 = 65 seconds; a finished level has a time of at
        // least 1 second and less than the 5999 an unsolved level keeps.
        int seconds = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
        assertTrue(seconds >= 1 && seconds < 5999);
        ChainDao dao = new ChainDao(activity);
        assertEquals(seconds, dao.queryLevel(1, 1).RECORD);
        assertEquals(5999, dao.queryLevel(1, 2).RECORD);
        // Solving level 1 of difficulty 1 raises that difficulty's open count from 1 to 2, while
        // level 2's record stays untouched.
        assertEquals(2, LocalHelper.getCurLevel(1));

        dialog.findViewById(R.id.btn_next).performClick();
        assertFalse(dialog.isShowing());
        // Next loads level 2 in the same activity and resets the timer, so the test switches bean
        // to level 2 before solving again.
        assertEquals("1-2", text(activity.findViewById(R.id.tv_level)));
        assertEquals("00:00", text(activity.findViewById(R.id.tv_timer)));
        bean = dao.queryLevel(1, 2);
        dao.close();
        solve();
        dialog = awaitDialog();
        assertNotNull(dialog);
        assertEquals(3, LocalHelper.getCurLevel(1));
        dialog.findViewById(R.id.btn_menu).performClick();
        // The menu button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongMoveDoesNotFinishAndRefreshPutsTheShapesBack() throws Exception {
        open(1, 1);
        Bitmap start = frame(content);
        int[] d = move(1);
        // One block short in x, so the shape moves but the silhouettes differ.
        drag(shapes(bean.INIT_STATE).get(1), d[0] - 1, d[1]);
        assertFalse(frame(content).sameAs(start));
        // No dialog within about 3 s, yet the timer has started and the open count stays at 1.
        assertNull(awaitDialog());
        assertNotEquals("00:00", text(activity.findViewById(R.id.tv_timer)));
        assertEquals(1, LocalHelper.getCurLevel(1));

        activity.findViewById(R.id.btn_refresh).performClick();
        // Refresh restores the starting layout exactly.
        assertTrue(frame(content).sameAs(start));
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingBeforeTheMatchEndsTheTimerWithoutProgress() throws Exception {
        open(1, 1);
        int[] d = move(1);
        drag(shapes(bean.INIT_STATE).get(1), d[0] - 1, d[1]);
        // Destroying the activity mid-puzzle has to end the timer thread, which is found by its
        // thread name.
        controller.pause().stop().destroy();
        controller = null;
        boolean timerAlive = true;
        for (int i = 0; i < 30 && timerAlive; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
            timerAlive = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("didadida"));
        }
        assertFalse(timerAlive);
        assertEquals(1, LocalHelper.getCurLevel(1));
    }

    @Test
    public void againResetsTheBoardAndNextAtTheLastLevelOnlyClosesTheDialog() throws Exception {
        // the shapes arrive before the content view's first frame has sized its grid
        open(3, 8, false);
        Bitmap start = frame(content);
        solve();
        Dialog dialog = awaitDialog();
        // Again closes the dialog, resets the timer and restores the same level's starting layout.
        dialog.findViewById(R.id.btn_again).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("00:00", text(activity.findViewById(R.id.tv_timer)));
        assertTrue(frame(content).sameAs(start));

        solve();
        dialog = awaitDialog();
        assertNotNull(dialog);
        // At the last level, Next only dismisses the dialog and keeps both the level and the
        // activity.
        dialog.findViewById(R.id.btn_next).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("3-8", text(activity.findViewById(R.id.tv_level)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void releaseSnapsToTheGridAndUndoesADropOutsideTheCircle() throws Exception {
        open(1, 1);
        Bitmap start = frame(content);
        // Shape 0 of level 1-1 has its top-right corner at (17, 4): 3.6 blocks up it is still in
        // the circle, the snap to 4 blocks up would put it outside.
        drag(shapes(bean.INIT_STATE).get(0), 0, -3.6f);
        assertTrue(frame(content).sameAs(start));
        // 0.4 block past the place that solves the level (each drag step drops its fraction of a pixel)
        int[] d = move(1);
        // The drag stays within half a block of the solving place, so the release lands on it and
        // the finish dialog appears.
        drag(shapes(bean.INIT_STATE).get(1), d[0] + 0.4f, d[1]);
        assertNotNull(awaitDialog());
    }

    @Test
    public void isPathsFitMatchesEqualSilhouettesAtAnyPlaceOnly() {
        Bitmap share = rect(10, 10, 40, 30);
        // The same 40 by 30 rectangle at another place matches; a taller rectangle, or the 30 by
        // 40 turned one, does not.
        assertTrue(ChainActivity.isPathsFit(share, rect(60, 90, 40, 30)));
        assertFalse(ChainActivity.isPathsFit(share, rect(10, 10, 40, 35)));
        assertFalse(ChainActivity.isPathsFit(share, rect(10, 10, 30, 40)));
    }

    private static Bitmap rect(int left, int top, int width, int height) {
        // A 200 by 200 white bitmap with one black rectangle, the kind of silhouette that
        // isPathsFit compares.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(left, top, left + width, top + height, paint);
        return bitmap;
    }
}
