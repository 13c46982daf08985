/*
 * Draws a set of polygons on a circular dotted grid from a background thread and lets the user
 * drag one polygon at a time. Each frame XOR-clips the canvas so that areas covered by an odd
 * number of polygons turn black and places where two overlap cancel back to white. The draw thread
 * runs from surfaceCreated until surfaceDestroyed, and each frame recomputes the block width,
 * circle and offsets that the touch handlers on the UI thread read. After addGesture(true), a drag
 * runs through onDown, which picks the polygon under the finger, then onScroll, which moves it,
 * then ACTION_UP in onTouchEvent, which snaps it to the grid or puts it back and tells the
 * listener. isZoom must be set before addInitStates, since it decides whether input coordinates
 * are scaled to pixels.
 */
package com.bt.rikyou.overlappingdisappear.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class GridSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable, GestureDetector.OnGestureListener {
    /**
     * Number of blocks from the circle's centre to its inner edge in non-zoom mode; drawGrid and
     * onSizeChanged divide the inner radius by it.
     */
    private int GRID_HALF_COUNT=12;
    /**
     * Recomputed on each zoom frame as twice the larger coordinate span of the shapes.
     */
    private int GRID_COUNT=12;
    private float mPadding =10;
    /**
     * Pixel size of one grid cell. Each frame overwrites it, so the default of 40 matters only to
     * an addInitStates call made before the first frame.
     */
    public int mBlockWidth =40;
    private SurfaceHolder mSurfaceHolder;
    private Canvas mCanvas;
    /**
     * Loop flag of the render thread: set in surfaceCreated and cleared in surfaceDestroyed, which
     * ends run.
     */
    private boolean isDrawing;

    private Paint mPaint;
    /**
     * One inner list per polygon, holding its vertices in order. In non-zoom mode they are pixel
     * offsets from (offsetLeft, offsetTop); in zoom mode they are raw grid coordinates. Touch
     * handlers change these points while the render thread reads them.
     */
    private List<List<Point>> mPaths;

    private GestureDetector mGestureDetector;

    /**
     * Screen position that shape coordinates are measured from: the top-left grid dot inside the
     * circle.
     */
    private float offsetLeft;
    private float offsetTop;

    private float centerX;
    private float centerY;
    /**
     * Index into mPaths of the shape being dragged, or -1 when none is selected.
     */
    private int selectIndex=-1;
    public boolean isDrawGrid=true;
    public boolean isZoom =false;
    /**
     * Square of the circle's inner radius, so distance checks can compare squared distances
     * without a square root.
     */
    private float maxDst;

    private int minX;

    private int maxX;

    private int maxY;

    private OnMoveFinishListener mOnMoveFinishListener;
    /**
     * Vertex copies taken at onDown, used to undo a drag that ends outside the circle.
     */
    private List<Point> originPath;
    private int minY;
    private boolean isVisible =true;

    /**
     * Two-argument constructor, as used when the view is inflated from a layout.
     */
    public GridSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnMoveFinishListener(OnMoveFinishListener onMoveFinishListener){
        this.mOnMoveFinishListener=onMoveFinishListener;
    }


    private void init() {
        mSurfaceHolder = getHolder();
        // Registering as the holder's callback is what makes surfaceCreated start the render
        // thread.
        mSurfaceHolder.addCallback(this);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(5f);
        mPaths = new ArrayList<>();
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
    }
    /**
     * With no detector, onDown and onScroll never run, so no shape can be selected or dragged.
     */
    public void addGesture(boolean isAddGesture){
        if(isAddGesture) {
            mGestureDetector = new GestureDetector(getContext(), this);
        }else {
            mGestureDetector=null;
        }
    }

    /**
     * Copies every vertex into new Points, so the caller's lists are left unchanged. In non-zoom
     * mode a grid point (3,2) with block width 40 becomes pixel (120,80). Bounds are taken from
     * the raw input in both modes and start at 10000 and 0, so they assume coordinates within that
     * range.
     */
    public void addInitStates(List<List<Point>> paths){
        mPaths.clear();
        minX=10000;
        maxX=0;
        minY=10000;
        maxY=0;
        for (int i = 0; i < paths.size(); i++) {
            List<Point> points=new ArrayList<>();
            for (int j = 0; j < paths.get(i).size(); j++) {
                if(isZoom){
                    points.add(new Point(paths.get(i).get(j).x,paths.get(i).get(j).y));
                }else {
                    points.add(new Point(paths.get(i).get(j).x * mBlockWidth,paths.get(i).get(j).y * mBlockWidth));
                }
                if(minX>paths.get(i).get(j).x){
                    minX=paths.get(i).get(j).x;
                }
                if(maxX<paths.get(i).get(j).x){
                    maxX=paths.get(i).get(j).x;
                }
                if(minY>paths.get(i).get(j).y){
                    minY=paths.get(i).get(j).y;
                }
                if(maxY<paths.get(i).get(j).y){
                    maxY=paths.get(i).get(j).y;
                }
            }
            mPaths.add(points);
        }
    }

    /**
     * Non-zoom shapes hold pixels of the block width, which follows the view size as in drawGrid,
     * so they are scaled to the new width here, before a frame draws the grid with it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isZoom) {
            return;
        }
        // For a 1000x1000 view with padding 10: (500 - 10) / 12 = 40.8, truncated to 40, the same
        // value drawGrid will compute.
        int blockWidth = (int) ((Math.min(w, h) / 2f - mPadding) / GRID_HALF_COUNT);
        for (List<Point> points : mPaths) {
            for (Point point : points) {
                // Multiplies before dividing to keep precision; with an old width of 40 and a new
                // one of 50, x = 120 becomes 150.
                point.x = point.x * blockWidth / mBlockWidth;
                point.y = point.y * blockWidth / mBlockWidth;
            }
        }
        mBlockWidth = blockWidth;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isDrawing = true;
        // A new thread is started each time the surface is created. It ends on its own once
        // surfaceDestroyed clears the flag.
        new Thread(this).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isDrawing = false;
    }

    @Override
    public void run() {
        // Redraws back to back with no sleep, so every pass renders a full frame.
        while (isDrawing) {
            drawing();
        }
        
    }

    /**
     * The two branches differ only in which grid routine runs and how a vertex maps to a pixel.
     * Zoom mode uses offset + (coord - min) * block width; non-zoom mode uses offset + coord.
     */
    private void drawing() {
        try {
            if(isZoom) {
                mCanvas = mSurfaceHolder.lockCanvas();
                mCanvas.drawColor(Color.WHITE);
                drawZoomGrid();
                mCanvas.save();
                // pt collects the first shape and then the XOR of every later one. For i == 0 the
                // separate path stays empty, so XOR leaves pt as the first shape.
                Path pt = new Path();
                if (mPaths.size() > 0) {
                    for (int i = 0; i < mPaths.size(); i++) {
                        Path path = new Path();
                        for (int j = 0; j < mPaths.get(i).size(); j++) {
                            if (i == 0) {
                                if (j == 0) {
                                    // Example: minX 2, x 5, block width 30, offsetLeft 100 gives
                                    // 100 + 3 * 30 = 190.
                                    pt.moveTo(offsetLeft + (mPaths.get(i).get(j).x-minX) * mBlockWidth, offsetTop + (mPaths.get(i).get(j).y-minY) * mBlockWidth);
                                } else {
                                    pt.lineTo(offsetLeft + (mPaths.get(i).get(j).x-minX) * mBlockWidth, offsetTop +  (mPaths.get(i).get(j).y-minY) * mBlockWidth);
                                }

                            } else {
                                if (j == 0) {
                                    path.moveTo(offsetLeft +  (mPaths.get(i).get(j).x-minX) * mBlockWidth, offsetTop + (mPaths.get(i).get(j).y-minY) * mBlockWidth);
                                } else {
                                    path.lineTo(offsetLeft + (mPaths.get(i).get(j).x-minX) * mBlockWidth, offsetTop + (mPaths.get(i).get(j).y-minY) * mBlockWidth);
                                }

                            }

                        }
                        if (i == 0) {
                            pt.close();
                        } else {
                            path.close();
                        }
                        // Both branches build a region where overlaps cancel out. From API 28,
                        // each shape is XORed into the first shape's path and clipped once below.
                        // On earlier versions the clip is set to the first shape and each later
                        // shape is XORed into it directly, because Canvas rejects XOR region ops
                        // for apps targeting API 28 or later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            pt.op(path, Path.Op.XOR);
                        } else if (i == 0) {
                            mCanvas.clipPath(pt);
                        } else {
                            mCanvas.clipPath(path, Region.Op.XOR);
                        }

                    }

                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mCanvas.clipPath(pt);
                }
                // Fills only the clipped area, so pixels inside the odd-coverage region turn black
                // and the rest keep the white background.
                mCanvas.drawColor(Color.BLACK);
                // Drops the clip set since save().
                mCanvas.restore();
            }else {
                mCanvas = mSurfaceHolder.lockCanvas();
                mCanvas.drawColor(Color.WHITE);
                drawGrid();
                mCanvas.save();
                Path pt = new Path();
                if (mPaths.size() > 0) {
                    for (int i = 0; i < mPaths.size(); i++) {
                        Path path = new Path();
                        for (int j = 0; j < mPaths.get(i).size(); j++) {
                            if (i == 0) {
                                if (j == 0) {
                                    pt.moveTo(offsetLeft + mPaths.get(i).get(j).x, offsetTop + mPaths.get(i).get(j).y);
                                } else {
                                    pt.lineTo(offsetLeft + mPaths.get(i).get(j).x, offsetTop + mPaths.get(i).get(j).y);
                                }

                            } else {
                                if (j == 0) {
                                    path.moveTo(offsetLeft + mPaths.get(i).get(j).x, offsetTop + mPaths.get(i).get(j).y);
                                } else {
                                    path.lineTo(offsetLeft + mPaths.get(i).get(j).x, offsetTop + mPaths.get(i).get(j).y);
                                }

                            }

                        }
                        if (i == 0) {
                            pt.close();
                        } else {
                            path.close();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            pt.op(path, Path.Op.XOR);
                        } else if (i == 0) {
                            mCanvas.clipPath(pt);
                        } else {
                            mCanvas.clipPath(path, Region.Op.XOR);
                        }

                    }

                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mCanvas.clipPath(pt);
                }
                mCanvas.drawColor(Color.BLACK);
                mCanvas.restore();
            }

        } catch (Exception e) {
            // Failures are only logged; the finally block still posts any locked canvas so the
            // surface is not left locked.
            Log.e("unlockCanvasAndPost",e.getMessage());
        } finally {
            if (mCanvas != null) {
                mSurfaceHolder.unlockCanvasAndPost(mCanvas);
            }
        }
    }

    /**
     * Takes the radius as half the shorter side, then derives the block width and the squared
     * limit. It walks one quadrant in block steps and mirrors each dot into all four. For a
     * 1000x1000 view: inner radius 490, block 40, limit 240100. The widest step inside is 480,
     * since 480 squared is 230400 and 520 squared is 270400, so both offsets end up at 500 - 480 =
     * 20.
     */
    private void drawGrid() {
        
        if(mCanvas==null){
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        float left=getLeft();
        float right=getRight();
        float top=getTop();
        float bottom=getBottom();
        float radius=((right-left)>(bottom-top))?(bottom-top)/2 : (right-left)/2;
        float centerH=(right-left)/2;
        float centerV=(bottom-top)/2;
        mCanvas.drawCircle(centerH,centerV,radius -mPadding,paint);
        mBlockWidth = (int) ((radius -mPadding)/GRID_HALF_COUNT);
        maxDst=(radius -mPadding)*(radius -mPadding);
        // The origin is worked out in locals, so touches on the UI thread never see it half done.
        float originLeft=centerH;
        float originTop=centerV;
        centerX=centerH;
        centerY=centerV;
        for (float i = 0; i < right / 2; i += mBlockWidth) {
            for (float j = 0; j < bottom/ 2; j += mBlockWidth) {
                if(i*i+j*j<maxDst) {
                    if(isDrawGrid) {
                        paint.setStyle(Paint.Style.FILL);
                        mCanvas.drawPoint(centerH + i, centerV + j, paint);
                        mCanvas.drawPoint(centerH - i, centerV + j, paint);
                        mCanvas.drawPoint(centerH + i, centerV - j, paint);
                        mCanvas.drawPoint(centerH - i, centerV - j, paint);
                    }
                    if(centerH - i<originLeft)
                    originLeft=centerH - i;
                    if(centerV - j<originTop)
                    originTop=centerV - j;
                }
            }
        }
        offsetLeft=originLeft;
        offsetTop=originTop;

    }

    /**
     * Sizes the grid to fit the shapes' bounding box. Spans of 3 in x (2..5) and 2 in y give
     * GRID_COUNT 6, and an inner radius of 490 gives a block of 980 / 6 = 163. Unlike drawGrid,
     * the dot lattice starts at the view's top-left corner, not at the centre.
     */
    private void drawZoomGrid() {
        
        if(mCanvas==null){
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        float left=getLeft();
        float right=getRight();
        float top=getTop();
        float bottom=getBottom();
        float radius=((right-left)>(bottom-top))?(bottom-top)/2 : (right-left)/2;
        float centerH=(right-left)/2;
        float centerV=(bottom-top)/2;
        mCanvas.drawCircle(centerH,centerV,radius - mPadding,paint);
        GRID_COUNT=(maxX-minX)>(maxY-minY)?(maxX-minX)*2:(maxY-minY)*2;
        mBlockWidth = (int) ((radius - mPadding)*2/GRID_COUNT);
        maxDst=(radius - mPadding)*(radius - mPadding);
        offsetLeft=centerH;
        offsetTop=centerV;
        centerX=offsetLeft;
        centerY=offsetTop;
        for (float i = 0; i < getRight(); i += mBlockWidth) {
            for (float j = 0; j < getBottom(); j += mBlockWidth) {
                if((i-centerH)*(i-centerH)+(j-centerV)*(j-centerV)<maxDst) {
                    if(isDrawGrid) {
                        paint.setStyle(Paint.Style.FILL);
                        mCanvas.drawPoint(i , j , paint);
                        mCanvas.drawPoint(i , j , paint);
                        mCanvas.drawPoint(i , j , paint);
                        mCanvas.drawPoint(i , j , paint);
                    }
                    if(i<offsetLeft)
                        offsetLeft=i ;
                    if(j<offsetTop)
                        offsetTop=j ;
                }
            }
        }
        // Shifts right by half the unused cells: (6 - (3 + 1)) / 2 = 1 cell, or 163 px. The
        // integer division drops an odd leftover cell.
        offsetLeft=offsetLeft+((GRID_COUNT-(maxX-minX+1))/2)*mBlockWidth;
        offsetTop=offsetTop+((GRID_COUNT-(maxY-minY+1))/2)*mBlockWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            // The detector runs first, so onDown has set selectIndex before ACTION_UP is handled
            // below.
            mGestureDetector.onTouchEvent(event);
        }

        if(event.getAction()==MotionEvent.ACTION_UP){
            // 检测是否有选择的块
            if (selectIndex == -1) {
                return true;
            }
            // A drop outside the circle puts every vertex back to where it was at onDown.
            if (isOutView()) {
                for (int j = 0; j < originPath.size(); j++) {
                    mPaths.get(selectIndex).get(j).x = originPath.get(j).x;
                    mPaths.get(selectIndex).get(j).y = originPath.get(j).y;
                }
            }else {
                // Holds the selected list's monitor while snapping, as onScroll does while moving.
                synchronized (mPaths.get(selectIndex)) {
                    int valX=0;
                    int valY=0;
                    for (int j = 0; j < mPaths.get(selectIndex).size(); j++) {
                        if(j==0){
                            // The shift comes from the first vertex only and is applied to all, so
                            // the shape keeps its form. With block 40 and x = 127: round(3.175) =
                            // 3, 3 * 40 = 120, so valX = 7 and every x drops by 7.
                            valX = mPaths.get(selectIndex).get(j).x - Math.round(mPaths.get(selectIndex).get(j).x * 1f / mBlockWidth) * mBlockWidth;
                            valY = mPaths.get(selectIndex).get(j).y - Math.round(mPaths.get(selectIndex).get(j).y * 1f / mBlockWidth) * mBlockWidth;
                        }
                        // 校正move坐标
                        mPaths.get(selectIndex).get(j).x =   mPaths.get(selectIndex).get(j).x - valX;
                        mPaths.get(selectIndex).get(j).y =   mPaths.get(selectIndex).get(j).y- valY;


                    }
                    // Snapping can push a vertex past the circle, so the check is repeated after
                    // it.
                    if (isOutView()) {
                        for (int j = 0; j < originPath.size(); j++) {
                            mPaths.get(selectIndex).get(j).x = originPath.get(j).x;
                            mPaths.get(selectIndex).get(j).y = originPath.get(j).y;
                        }
                    }
                }

            }
            selectIndex=-1;
            // Fires after every drop of a selected shape, restored or not. It passes the live list
            // and the last canvas the render thread locked.
            if(mOnMoveFinishListener!=null){
                mOnMoveFinishListener.onMoveFinish(mCanvas,mPaths);
            }


                }
        return true;
    }
    /**
     * Needs a valid selectIndex. Maps each vertex to the screen the non-zoom way, and one vertex
     * past the inner radius is enough to return true.
     */
    private boolean isOutView(){
        for (Point point: mPaths.get(selectIndex)){
            float i = offsetLeft + point.x - centerX, j = offsetTop + point.y - centerY;
            if(i * i + j * j > maxDst){
                return true;
            }
        }
        return false;
    }
    // 射线法判断点是否在多边形内
    private boolean isSelected(List<Point> points,Point mPoint){
        // Horizontal extent of the shape. A touch outside it skips every edge, so nothing is
        // counted.
        int left = 100000;
        int right = 0;
        for (Point point : points) {
            if(point.x<left){
                left=point.x;
            }
            if(point.x>right){
                right=point.x;
            }
        }
        int count=0;
        for (int i = 0; i < points.size(); i++) {
            Point p1, p2;
            // Orders each edge (i to i+1, wrapping to 0) so that p1 has the smaller screen y.
            if(points.get(i).y>=points.get((i+1)%points.size()).y){
                p1 = new Point((int) (offsetLeft + points.get((i+1)%points.size()).x), (int) (offsetTop + points.get((i+1)%points.size()).y));
                p2 = new Point((int) (offsetLeft + points.get(i).x), (int) (offsetTop + points.get(i).y));
            }else {
                p1 = new Point((int) (offsetLeft + points.get(i).x), (int) (offsetTop + points.get(i).y));
                p2 = new Point((int) (offsetLeft + points.get((i+1)%points.size()).x), (int) (offsetTop + points.get((i+1)%points.size()).y));
            }
            // Horizontal edges are skipped; they would divide by zero below and never cross a
            // horizontal ray.
            if(p1.y==p2.y)continue;
            if(mPoint.y<p1.y||mPoint.y>p2.y){
                continue;
            }
            if(mPoint.x<offsetLeft+left||mPoint.x>offsetLeft+right){
                continue;
            }
            // Integer x of the edge at the touch's height. Each crossing right of the touch
            // counts. Square (0,0)-(40,0)-(40,40)-(0,40) at offset 0, touched at (10,20): the edge
            // at x = 40 counts and the one at x = 0 doesn't, so the odd count means inside.
            int x = (mPoint.y-p1.y)*(p2.x-p1.x)/(p2.y-p1.y)+p1.x;
            if(x>mPoint.x){
                count++;
            }
        }
        return (count%2==1);
    }
    @Override
    public boolean onDown(MotionEvent e) {
        // Shapes are tested in list order and the first hit wins.
        for (int i = 0; i < mPaths.size(); i++) {
            if(isSelected(mPaths.get(i),new Point((int)e.getX(),(int)e.getY()))){
                selectIndex=i;
                originPath=new ArrayList<>();
                for (Point point: mPaths.get(i)
                     ) {
                    originPath.add(new Point(point.x,point.y));
                }
                return true;
            }else {
                selectIndex=-1;
            }

        }

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // 如果未选择任意块

        if(selectIndex==-1) {
            return false;
        }else{
             for (Point point : mPaths.get(selectIndex)) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // subtracting them moves the shape with the finger. A finger moving right
                    // gives a negative distanceX, so x grows.
                    float i = offsetLeft + point.x - distanceX - centerX, j = offsetTop + point.y - distanceY - centerY;
                    // If any vertex would leave the view or the circle, the whole step is dropped
                    // but still consumed. The shape stops at the edge without changing shape.
                    if (offsetLeft + point.x - distanceX < 0 || offsetTop + point.y - distanceY < 0 || offsetLeft + point.x - distanceX > getWidth() || offsetTop + point.y - distanceY > getHeight() || i * i + j * j > maxDst)
                        return true;
                }
                 synchronized (mPaths.get(selectIndex)) {
                     for (Point point: mPaths.get(selectIndex)
                     ) {
                         // The cast truncates: x 100 with distanceX -2.7 becomes 102, so the
                         // fraction is lost on each event.
                         point.x= (int) (point.x-distanceX);
                         point.y= (int) (point.y-distanceY);
                     }
                 }
            return true;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    
    /**
     * Called on the UI thread when a drag of a selected shape ends.
     */
    public interface OnMoveFinishListener{
        void onMoveFinish(Canvas canvas, List<List<Point>> mPaths);
    }

}
