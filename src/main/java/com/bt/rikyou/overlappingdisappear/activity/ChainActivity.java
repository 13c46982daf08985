/*
 * Runs one puzzle level. It loads the start and goal shapes as JSON from a LeverBean and shows
 * them in two GridSurfaceViews, and the first touch on the play area starts a thread that counts
 * seconds. Each time the view reports a finished move, both shape sets are moved to the origin,
 * drawn into 200 by 200 bitmaps as the XOR of their polygons and compared with isPathsFit. A match
 * sets isPass. The counting thread sees it, stops, and on the UI thread saves progress and any
 * better time through ChainDao, then opens the next-level dialog. From there the player can
 * replay, load the next level from the database or leave the screen.
 */
package com.bt.rikyou.overlappingdisappear.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bt.rikyou.overlappingdisappear.R;
import com.bt.rikyou.overlappingdisappear.base.BaseActivity;
import com.bt.rikyou.overlappingdisappear.base.LocalHelper;
import com.bt.rikyou.overlappingdisappear.bean.LeverBean;
import com.bt.rikyou.overlappingdisappear.sqlite.ChainDao;
import com.bt.rikyou.overlappingdisappear.view.GridSurfaceView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * goalState and initState hold the JSON text of the current level. initState is kept so that
     * refresh and replay can rebuild a fresh starting layout.
     */
    private String goalState;
    private String initState;
    /**
     * Best finish time in seconds for the current level, taken from the LeverBean and lowered only
     * when a run ends strictly faster.
     */
    private int record;

    private TextView tvTimer;
    /**
     * Only one timer is kept at a time, and a new first touch cancels the previous one before
     * replacing it.
     */
    private Timer timer;

    // Compares both bitmaps pixel by pixel, each starting at its first non-white pixel.
    public static boolean isPathsFit(final Bitmap share, final Bitmap target) {
        // Both buffers are sized from share, and target is read with share's width and height, so
        // target must be at least as large as share or getPixels throws. Here both are 200 by 200.
        int shareW = share.getWidth();
        int shareH = share.getHeight();
        int[] bm1px = new int[shareW * shareH];
        share.getPixels(bm1px, 0, shareW, 0, 0, shareW, shareH);

        int[] bm2px = new int[shareW * shareH];
        target.getPixels(bm2px, 0, shareW, 0, 0, shareW, shareH);
        // If a bitmap has no non-white pixel, its start stays 0 and the comparison begins at its
        // first pixel.
        int bm1Start = 0;
        for (int i = 0; i < bm1px.length; i++) {
            // Color.rgb rebuilds the color with full alpha, so the white test ignores
            // transparency, while the final comparison uses the raw ARGB values.
            int r1 = (bm1px[i] & 0xff0000) >> 16;
            int g1 = (bm1px[i] & 0xff00) >> 8;
            int b1 = bm1px[i] & 0xff;
            int cl = Color.rgb(r1, g1, b1);
            if (cl != Color.WHITE) {
                bm1Start = i;
                break;
            }
        }
        int bm2Start = 0;
        for (int i = 0; i < bm2px.length; i++) {
            int r1 = (bm2px[i] & 0xff0000) >> 16;
            int g1 = (bm2px[i] & 0xff00) >> 8;
            int b1 = bm2px[i] & 0xff;
            int cl = Color.rgb(r1, g1, b1);
            if (cl != Color.WHITE) {
                bm2Start = i;
                break;
            }
        }
        // Both offsets advance together until either array ends, so only the shorter remaining
        // tail is checked. For example, starts 450 and 50 in 40000-pixel arrays compare 39550
        // pairs, and the last 400 pixels of target are never looked at.
        for (int i = bm1Start, j = bm2Start; i < bm1px.length && j < bm2px.length; ) {
            if (bm1px[i] != bm2px[j]) {
                return false;
            }
            i++;
            j++;
        }
        return true;
    }

    private TextView tvLevel;

    private List<List<Point>> mPaths;
    private List<List<Point>> mGoalPaths;
    private int curDifficult;

    private int curLevel;
    private GridSurfaceView gsvContent;
    private GridSurfaceView gsvGoal;

    private ImageView btnBack;
    private ImageView btnRefresh;
    private String type;
    private ChainDao chainDao;


    // Shifts all points so that the smallest x and y become zero.
    private static List<List<Point>> deOffset(List<List<Point>> paths) {
        List<List<Point>> res = new ArrayList<>();
        // The starting corner is 100000, so a coordinate of 100000 or more never lowers it. An
        // empty list gives an empty result.
        Point min = new Point(100000, 100000);
        for (List<Point> points : paths) {
            for (Point point : points) {
                // The minimum x and minimum y are tracked separately and may come from different
                // points. For example, (3, 5) and (7, 2) give min (3, 2) and become (0, 3) and (4,
                // 0).
                if (point.x < min.x) {
                    min.x = point.x;
                }
                if (point.y < min.y) {
                    min.y = point.y;
                }
            }
        }
        for (List<Point> points : paths) {
            List<Point> path = new ArrayList<>();
            for (Point point : points) {
                // Each point is copied, so the caller's lists and points are left unchanged.
                Point p = new Point(point.x, point.y);
                p.x -= min.x;
                p.y -= min.y;
                path.add(p);
            }
            res.add(path);
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chain);
        initView();
        // The interstitial is created and loaded here, ahead of the showInterstitial call in
        // showNextDialog.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial(); // 加载插屏
    }



    /**
     * isStartTimer is set by the first touch and cleared on replay or next level. isPass is set on
     * the UI thread and polled by the timer thread to stop counting. isPlay is cleared when the
     * screen is destroyed, which ends the count without a finish.
     */
    private boolean isStartTimer = false;
    private volatile boolean isPass = false;
    private volatile boolean isPlay = true;

    private void initView() {
        mAdView = findViewById(R.id.adView);

        chainDao = new ChainDao(this);
        tvTimer = findViewById(R.id.tv_timer);
        btnBack = findViewById(R.id.btn_back);
        tvLevel = findViewById(R.id.tv_level);
        btnRefresh = findViewById(R.id.btn_refresh);
        gsvGoal = findViewById(R.id.gsv_goal);
        gsvContent = findViewById(R.id.gsv_content);
        gsvGoal.isZoom = true;
        gsvGoal.isDrawGrid = true;
        gsvContent.addGesture(true);
        btnBack.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        type = getIntent().getStringExtra("TYPE");
        gsvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The clock starts only on the first touch after the level opens, after a replay
                // or after a next level. Later touches go straight to the view.
                if (!isStartTimer) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer("didadida");
                    // The task is scheduled once with no delay, and the while loop inside does the
                    // per-second counting on the timer's own thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            int runTime = 0;
                            try {
                                while (!isPass && isPlay) {
                                    runTime += 1;
                                    // The first update already shows 00:01. For example, runTime
                                    // 75 gives "01:15".
                                    final String curT = String.format("%02d", runTime / 60) + ":" + String.format("%02d", runTime % 60);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvTimer.setText(curT);
                                        }
                                    });
                                    // This second isPass check skips the sleep when a pass arrived
                                    // while the text was being posted, so the finish is reported
                                    // up to a second sooner.
                                    if (isPass) {
                                        break;
                                    }
                                    // Sleeping 1000 ms per step makes runTime a count of seconds,
                                    // plus the small time each step takes.
                                    Thread.sleep(1000);
                                }
                            } catch (Exception e) {
                            }
                            // The count is used as the finish time whether the loop ended through
                            // isPass or through an exception. A screen that is already destroyed
                            // gets no progress, record or dialog.
                            final int finalRunTime = runTime;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isPlay) {
                                        return;
                                    }
                                    // Progress for the difficulty only moves forward. Finishing
                                    // level 3 when the stored level is 5 computes 4, which is not
                                    // greater, so nothing is written.
                                    if (curLevel + 1 > LocalHelper.getCurLevel(curDifficult)) {
                                        LocalHelper.setCurLevel(curDifficult, curLevel + 1);
                                    }
                                    // A lower time is better, and an equal time leaves the stored
                                    // record untouched.
                                    if (finalRunTime < record) {
                                        chainDao.updateRecord(curDifficult, curLevel, finalRunTime);
                                        record = finalRunTime;
                                    }
                                    showNextDialog(finalRunTime, record);
                                }
                            });
                        }
                    }, 0);
                    // The flag is set after scheduling, so later touches do not start a second
                    // clock.
                    isStartTimer = true;
                }
                // Every touch, including the first, is still handed to the view, and returning
                // true consumes it.
                gsvContent.onTouchEvent(event);
                return true;
            }
        });
        // Without a LeverBean nothing is loaded: curLevel and record stay 0 and neither view gets
        // any states.
        LeverBean leverBean = (LeverBean) getIntent().getSerializableExtra("Lever");
        if (leverBean != null) {
            curDifficult = leverBean.DIFFICULT;
            curLevel = leverBean.LEVER;
            record = leverBean.RECORD;
            tvLevel.setText(curDifficult + "-" + curLevel);
            initState = leverBean.getINIT_STATE();
            // Gson fills Point.x and Point.y from the JSON, which gives one list of points per
            // shape.
            mPaths = new Gson().fromJson(initState, new TypeToken<List<List<Point>>>() {
            }.getType());
            goalState = leverBean.getGOAL_STATE();
            mGoalPaths = new Gson().fromJson(goalState, new TypeToken<List<List<Point>>>() {
            }.getType());
            // Both views get their states 50 ms later through their message queues, not during
            // onCreate.
            gsvContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gsvContent.addInitStates(mPaths);
                }
            }, 50);
            gsvGoal.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gsvGoal.addInitStates(mGoalPaths);
                }
            }, 50);
        }

        gsvContent.setOnMoveFinishListener(new GridSurfaceView.OnMoveFinishListener() {
            @Override
            public void onMoveFinish(Canvas canvas, List<List<Point>> paths) {

                // Both sets are moved to the origin first, so only the shapes and their placement
                // relative to each other count, not where they sit on the grid.
                List<List<Point>> contentP = deOffset(paths);
                List<List<Point>> goalP = deOffset(mGoalPaths);
                // The canvas is a fixed 200 by 200 pixels. At 5 pixels per cell, anything past
                // cell 40 falls outside it and is not compared.
                Bitmap content = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                Canvas contentCanvas = new Canvas(content);
                contentCanvas.drawColor(Color.WHITE);
                contentCanvas.save();
                Path mPath = new Path();
                // Path 0 is built into mPath, which collects the result, and every later path is
                // built into a fresh tmpPath.
                for (int i = 0; i < contentP.size(); i++) {
                    Path tmpPath = new Path();
                    for (int j = 0; j < contentP.get(i).size(); j++) {
                        if (i == 0) {
                            if (j == 0) {
                                // Goal points are scaled by 5 as they are, so content points are
                                // first divided by mBlockWidth to reach the same unit. For
                                // example, x = 240 with block width 60 gives cell 4, which is
                                // pixel 20.
                                mPath.moveTo(contentP.get(i).get(j).x / gsvContent.mBlockWidth * 5, contentP.get(i).get(j).y / gsvContent.mBlockWidth * 5);
                            } else {
                                mPath.lineTo(contentP.get(i).get(j).x / gsvContent.mBlockWidth * 5, contentP.get(i).get(j).y / gsvContent.mBlockWidth * 5);
                            }
                        } else {
                            if (j == 0) {
                                tmpPath.moveTo(contentP.get(i).get(j).x / gsvContent.mBlockWidth * 5, contentP.get(i).get(j).y / gsvContent.mBlockWidth * 5);
                            } else {
                                tmpPath.lineTo(contentP.get(i).get(j).x / gsvContent.mBlockWidth * 5, contentP.get(i).get(j).y / gsvContent.mBlockWidth * 5);
                            }
                        }
                    }
                    if (i == 0) {
                        mPath.close();
                    } else {
                        tmpPath.close();
                    }

                    // From API 28, clipPath with Region.Op values other than INTERSECT or
                    // DIFFERENCE throws, so Path.op does the XOR there instead. Before it, the
                    // clip is set to the first path and each later path is XORed into it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // For path 0, tmpPath is still empty, so this XOR leaves mPath unchanged.
                        mPath.op(tmpPath, Path.Op.XOR);
                    } else if (i == 0) {
                        contentCanvas.clipPath(mPath);
                    } else {
                        contentCanvas.clipPath(tmpPath, Region.Op.XOR);
                    }
                }
                // On API 28 and up, the merged path is applied as a single clip once all paths are
                // combined.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    contentCanvas.clipPath(mPath);
                }
                // Black fills only the clipped area, which is the XOR of all pieces. Cells covered
                // an odd number of times turn black and cells covered twice stay white, so two
                // overlapping squares leave their shared part white.
                contentCanvas.drawColor(Color.BLACK);
                // restore drops the clip set after save, but the pixels already drawn stay.
                contentCanvas.restore();

                // The goal is drawn the same way, but its points are already in cells, so they are
                // only scaled by 5.
                Bitmap goal = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                Canvas goalCanvas = new Canvas(goal);
                goalCanvas.drawColor(Color.WHITE);
                goalCanvas.save();
                Path gPath = new Path();
                for (int i = 0; i < goalP.size(); i++) {
                    Path tmpPath = new Path();
                    for (int j = 0; j < goalP.get(i).size(); j++) {
                        if (i == 0) {
                            if (j == 0) {
                                gPath.moveTo(goalP.get(i).get(j).x * 5, goalP.get(i).get(j).y * 5);
                            } else {
                                gPath.lineTo(goalP.get(i).get(j).x * 5, goalP.get(i).get(j).y * 5);
                            }
                        } else {
                            if (j == 0) {
                                tmpPath.moveTo(goalP.get(i).get(j).x * 5, goalP.get(i).get(j).y * 5);
                            } else {
                                tmpPath.lineTo(goalP.get(i).get(j).x * 5, goalP.get(i).get(j).y * 5);
                            }
                        }
                    }
                    if (i == 0) {
                        gPath.close();
                    } else {
                        tmpPath.close();
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        gPath.op(tmpPath, Path.Op.XOR);
                    } else if (i == 0) {
                        goalCanvas.clipPath(gPath);
                    } else {
                        goalCanvas.clipPath(tmpPath, Region.Op.XOR);
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    goalCanvas.clipPath(gPath);
                }
                goalCanvas.drawColor(Color.BLACK);
                goalCanvas.restore();

                // A match only sets isPass and nothing here clears it. The timer thread picks it
                // up within about a second and reports the finish.
                if (isPathsFit(content, goal)) {
                    isPass = true;
                }

            }
        });
    }

    /**
     * Shows the finish time and best time as mm:ss, for example 75 seconds as 01:15, with menu,
     * replay and next-level buttons.
     */
    private void showNextDialog(int finalTime, int record) {
        final AlertDialog alertNext = new AlertDialog.Builder(ChainActivity.this).create();

        // The content view is set after show(), so it replaces the layout the dialog builds when
        // it is shown.
        alertNext.show();
        alertNext.getWindow().setContentView(R.layout.dialog_next_level);
        TextView timeFinish = alertNext.getWindow().findViewById(R.id.tv_finish_time);
        TextView timeRecord = alertNext.getWindow().findViewById(R.id.tv_record);
        ImageView btnMenu = alertNext.getWindow().findViewById(R.id.btn_menu);
        ImageView btnAgain = alertNext.getWindow().findViewById(R.id.btn_again);
        ImageView btnNext = alertNext.getWindow().findViewById(R.id.btn_next);
        // Minutes are not capped, so 6000 seconds prints as 100:00.
        timeFinish.setText(String.format("%02d", finalTime / 60) + ":" + String.format("%02d", finalTime % 60));
        timeRecord.setText(String.format("%02d", record / 60) + ":" + String.format("%02d", record % 60));
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertNext.dismiss();
                finish();
            }
        });
        btnAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertNext.dismiss();
                // Replay clears isPass before the next touch so the new counting loop can run. The
                // record and progress already saved are kept.
                isStartTimer = false;
                isPass = false;
                tvTimer.setText("00:00");
                refresh();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no next level exists, the dialog just closes and the finished level stays
                // on screen.
                LeverBean lb = chainDao.queryLevel(curDifficult, curLevel + 1);
                if (lb == null) {
                    alertNext.dismiss();
                    return;
                }
                curLevel += 1;
                tvLevel.setText(curDifficult + "-" + curLevel);
                initState = lb.INIT_STATE;
                // The field is named through ChainActivity.this because the record parameter hides
                // it.
                ChainActivity.this.record = lb.RECORD;
                mPaths = new Gson().fromJson(initState, new TypeToken<List<List<Point>>>() {
                }.getType());
                gsvContent.addInitStates(mPaths);
                goalState = lb.GOAL_STATE;
                mGoalPaths = new Gson().fromJson(goalState, new TypeToken<List<List<Point>>>() {
                }.getType());
                gsvGoal.addInitStates(mGoalPaths);
                // This is the same reset as replay, so the clock restarts on the first touch of
                // the new level.
                isStartTimer = false;
                isPass = false;
                tvTimer.setText("00:00");

                alertNext.dismiss();
            }
        });
        // The interstitial is shown right after the dialog opens.
        showInterstitial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isPlay is cleared first because Timer.cancel does not stop a task that is already
        // running. The counting loop then ends after its current sleep, and its posted result
        // returns without touching progress or opening the dialog.
        this.isPlay = false;
        if (timer != null) {
            timer.cancel();
        }
        if (chainDao != null) {
            chainDao.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                refresh();
                break;
        }
    }

    /**
     * Rebuilds from initState instead of reusing mPaths, so the view gets new Point objects. The
     * clock and its flags are left as they are, so timing continues.
     */
    private void refresh() {
        mPaths = new Gson().fromJson(initState, new TypeToken<List<List<Point>>>() {
        }.getType());
        gsvContent.addInitStates(mPaths);
    }

    /**
     * Any tap on the dialog's content closes it and this screen.
     */
    private void showWinDialog() {
        final AlertDialog alertWin = new AlertDialog.Builder(ChainActivity.this).create();

        alertWin.show();
        alertWin.getWindow().setContentView(R.layout.dialog_win);
        LinearLayout llContent = alertWin.getWindow().findViewById(R.id.ll_content);
        llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertWin.dismiss();
                finish();
            }
        });
    }

    /**
     * Works like showWinDialog but uses the loss layout.
     */
    private void showLossDialog() {
        final AlertDialog alertLoss = new AlertDialog.Builder(ChainActivity.this).create();

        alertLoss.show();
        alertLoss.getWindow().setContentView(R.layout.dialog_loss);
        LinearLayout llContent = alertLoss.getWindow().findViewById(R.id.ll_content);
        llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertLoss.dismiss();
                finish();
            }
        });
    }
}
