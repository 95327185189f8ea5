/*
 * Draws a round remote-control pad and reports taps to a listener. The pad has four ring segments
 * (right, bottom, left and top) around a center disc, and each part carries an icon. onSizeChanged
 * builds every path, hit Region and icon rectangle around the origin. onDraw translates the canvas
 * to the view center, and onTouchEvent shifts touch points by the same center before hit-testing,
 * so both use one coordinate space. Segment-indexed lists (paths, regions, paints) and
 * icon-indexed lists (bitmaps, source and target rects) use different orders. seleced, set on
 * ACTION_DOWN, ties them together for the highlight, the icon swap and the click callback on
 * ACTION_UP.
 */
package com.ex.paicast.screenassistant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ex.paicast.screenassistant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Attributes are read in the constructor, but all geometry and bitmaps exist only after the first
 * onSizeChanged, so drawing and touch depend on that call.
 */
public class RemoteControllerView extends View {

    private static final String TAG = RemoteControllerView.class.getSimpleName();
    /**
     * Distance in px each segment edge keeps from its dividing radius; 0 leaves the segments
     * touching. It must not exceed the small radius, or asin gets an argument above 1.
     */
    private static final int offset = 0;
    private Point centerPoint;

    private int rcvTextColor;
    private int rcvTextSize;
    private int rcvStrokeWidth;
    private int rcvStrokeColor;
    private int rcvShadowColor;
    private Paint rcvTextPaint;

    /**
     * Diameter of the center disc as a fraction of the view's shorter side.
     */
    private static final float SCALE_OF_SMALL_CIRCLE = 0.28125f;

    private static final float SCALE_OF_BIG_CIRCLE = 0.90f;

    /**
     * Fraction of the shorter side stored in rcvPadding; 600 px gives 75.
     */
    private static final float SCALE_OF_PADDING = 0.125f;

    /**
     * 小圆环距离屏幕边缘的距离
     */
    private int rcvPadding;

    /**
     * 方形
     *
     *
     * 长宽
     */
    private int rcvViewHeight;
    private int rcvViewWidth;

    /**
     * Sweep in degrees of the right and left segments (even segment indexes).
     */
    private int rcvDegree;

    /**
     * Sweep of the bottom and top segments, derived from rcvDegree so that all four sweeps add up
     * to 360.
     */
    private int rcvOtherDegree;

    /**
     * 每片扇形需要的区域Regions,和对应的Path
     */
    private List<Region> ovalRegions;

    /**
     * Segment-ordered like ovalRegions: 0 right, 1 bottom, 2 left, 3 top, 4 center.
     */
    private List<Path> ovalPaths;

    /**
     * Holds one entry more than ovalPaths: the trailing stroke paint after the center's fill
     * paint.
     */
    private List<Paint> ovalPaints;

    /**
     * Icon-ordered, unlike the segments: 0 up, 1 down, 2 left, 3 right, 4 center.
     */
    private List<Bitmap> bitmapList;

    /**
     * Target rectangles in origin-centered coordinates, in the same order as bitmapList.
     */
    private List<RectF> rectFList;

    /**
     * Source rectangles covering the full size of each bitmap decoded in onSizeChanged.
     */
    private List<Rect> rectList;
    public RemoteControllerView(Context context) {
        this(context, null);
    }

    public RemoteControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoteControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttribute(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Stored so onDraw and onTouchEvent can move between view and origin-centered coordinates.
        centerPoint = new Point(w / 2, h / 2);

        ovalPaths = new ArrayList<>();
        ovalRegions = new ArrayList<>();
        ovalPaints = new ArrayList<>();
        bitmapList = new ArrayList<>();

        // Decoding again on every size change replaces any pressed or play icon set earlier with
        // these defaults.
        Bitmap btn_up = BitmapFactory.decodeResource(getResources(), R.mipmap.control_btn_voice_plus_default);
        Bitmap btn_bot = BitmapFactory.decodeResource(getResources(), R.mipmap.control_btn_voice_down_default);
        Bitmap btn_right = BitmapFactory.decodeResource(getResources(), R.mipmap.control_btn_fastfoward_default);
        Bitmap btn_left = BitmapFactory.decodeResource(getResources(), R.mipmap.control_btn_goback_default);
        Bitmap btn_center = BitmapFactory.decodeResource(getResources(), R.mipmap.control_btn_suspend_default);

        bitmapList.add(btn_up);
        bitmapList.add(btn_bot);
        bitmapList.add(btn_left);
        bitmapList.add(btn_right);
        bitmapList.add(btn_center);

        rectFList = new ArrayList<>();
        rectList = new ArrayList<>();
        // Built from the bitmaps just decoded, so drawBitmap maps each whole image into its target
        // rect.
        for (int i =0;i<bitmapList.size();i++){
            Rect rect = new Rect(0,0,bitmapList.get(i).getWidth(),bitmapList.get(i).getHeight());
            rectList.add(rect);
        }
        rcvViewWidth = w;
        rcvViewHeight = h;
        rcvPadding = (int) (Math.min(w, h) * SCALE_OF_PADDING);

        // Example for 600 x 600 with stroke 0: r1 = (int)(168.75 / 2) = 84 and r2 = 300. Both radii
        // follow the shorter side, so the ring fits either way round.
        int r1 = (int) ((Math.min(rcvViewWidth, rcvViewHeight) * SCALE_OF_SMALL_CIRCLE) / 2);
        int r2 = Math.min(rcvViewWidth, rcvViewHeight) / 2 - rcvStrokeWidth;

        // With a shorter side under 8 px, r1 is 0 and 0.0 / 0 gives NaN even when offset is 0.
        double nOffset = ((double) offset / r1);
        double nOffset2 = ((double) offset / r2);
        double nInSmallAngle = Math.toDegrees(Math.asin(nOffset));
        double nInBigAngle = Math.toDegrees(Math.asin(nOffset2));

        RectF circlRectFSmall = new RectF(-r1, -r1, r1, r1);
        RectF circlRectF = new RectF(-r2, -r2, r2, r2);

        // Each side icon is centered at radius (r1 + r2) / 2, midway across the ring; for r1 = 84
        // and r2 = 300 that is 192, so the up icon's center sits at (0, -192).
        RectF bitmaprect1 = new RectF(-btn_up.getWidth()/2,-(r1+r2)/2-btn_up.getHeight()/2,btn_up.getWidth()/2,-(r1+r2)/2+btn_up.getHeight()/2);
        rectFList.add(bitmaprect1);
        RectF bitmaprect2 = new RectF(-btn_bot.getWidth()/2,(r1+r2)/2-btn_bot.getHeight()/2,btn_bot.getWidth()/2,(r1+r2)/2+btn_bot.getHeight()/2);
        rectFList.add(bitmaprect2);
        RectF bitmaprect3 = new RectF(-(r1+r2)/2-btn_left.getWidth()/2,-btn_left.getHeight()/2,-(r1+r2)/2+btn_left.getWidth()/2,btn_left.getHeight()/2);
        rectFList.add(bitmaprect3);
        RectF bitmaprect4 = new RectF((r1+r2)/2-btn_right.getWidth()/2,-btn_right.getHeight()/2,(r1+r2)/2+btn_right.getWidth()/2,btn_right.getHeight()/2);
        rectFList.add(bitmaprect4);
        RectF bitmaprect5 = new RectF(-btn_center.getWidth()/2,-btn_center.getHeight()/2,btn_center.getWidth()/2,btn_center.getHeight()/2);
        rectFList.add(bitmaprect5);

        // Builds only the four ring segments; the center disc is appended after the loop so it
        // gets index 4.
        for (int i = 0; i < 4; i++) {

            Region rgn = new Region();
            Path path = new Path();

            float tempSweepAngle;
            float tempStarAngle;
            // Even indexes (right, left) take rcvDegree, odd ones (bottom, top) take
            // rcvOtherDegree.
            if (i % 2 == 0) {
                tempSweepAngle = rcvDegree;
            } else {
                tempSweepAngle = rcvOtherDegree;
            }

            Log.e("bing", "r1= " + r1 + ":::::r2=" + r2);

            // 0: right, 1: bottom, 2: left, 3: top
            switch (i) {
                case 0:
                    // Angles run clockwise from 3 o'clock because y grows downward. With rcvDegree
                    // 100 and rcvOtherDegree 80, the segments span right -50..50, bottom 50..130,
                    // left 130..230 and top 230..310.
                    tempStarAngle = -rcvDegree / 2;
                    break;
                case 1:
                    tempStarAngle = rcvDegree / 2;
                    break;

                case 2:
                    tempStarAngle = rcvOtherDegree + rcvDegree / 2;
                    break;
                case 3:
                    tempStarAngle = rcvDegree + rcvOtherDegree + rcvDegree / 2;
                    break;
                default:
                    tempStarAngle = 0;
            }
            Log.e("bing", i + "::tempStarAngle:" + tempStarAngle + "-----tempSweepAngle:" + tempSweepAngle);
            // Each arc is trimmed by asin(offset / r) degrees at both ends. This leaves each edge
            // offset px from the dividing radius. With offset 0 the trim is 0 and the sweep is
            // exactly the segment's degree.
            path.addArc(circlRectF, (float) (tempStarAngle + nInBigAngle), (float) (tempSweepAngle - 2 * nInBigAngle));
            // arcTo joins the outer arc's end to the inner arc with a straight edge, and the
            // negative sweep walks the inner arc back. close then draws the second straight edge,
            // giving a closed annular sector.
            path.arcTo(circlRectFSmall, (float) (tempStarAngle + tempSweepAngle - nInSmallAngle), (float) -(tempSweepAngle - 2 * nInSmallAngle));
            path.close();

            //获取path的最小外接矩形，用于计算Region
            RectF rectF = new RectF();
            // Region.setPath needs a clip region; using the path's own bounds keeps the whole
            // shape, so the region matches the filled area.
            path.computeBounds(rectF, true);

            //填充描述Region
            rgn.setPath(path, new Region((int) rectF.left, (int) rectF.top,
                    (int) rectF.right, (int) rectF.bottom));


            ovalPaths.add(path);
            ovalRegions.add(rgn);
            // Gray fill marks the released state; resetPaints restores exactly this color.
            ovalPaints.add(creatPaint(Color.GRAY, 0,
                    Paint.Style.FILL, 20));
        }


        //处理中间的圆形按钮
        Region rgn = new Region();
        // The radius line adds no area, so the fill and the hit region are the disc of radius min
        // side * 0.140625. That is 84.375 for 600 px, slightly past r1 = 84, so a touch on that
        // seam lands in the center because the last match wins.
        Path path = new Path();

        path.moveTo(0, 0);
        path.lineTo(Math.min(rcvViewWidth, rcvViewHeight) * SCALE_OF_SMALL_CIRCLE / 2, 0);
        path.addCircle(0, 0, (Math.min(rcvViewWidth, rcvViewHeight) * SCALE_OF_SMALL_CIRCLE / 2), Path.Direction.CW);
        path.lineTo(0, 0);
        path.close();

        //获取path的最小外接矩形，用于计算Region
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);

        //填充描述Region
        rgn.setPath(path, new Region((int) rectF.left, (int) rectF.top,
                (int) rectF.right, (int) rectF.bottom));

        //加入Path、region
        ovalPaths.add(path);
        ovalRegions.add(rgn);
        // White center fill; resetPaints treats index 4 as the center and restores white there.
        ovalPaints.add(creatPaint(Color.WHITE, 0,
                Paint.Style.FILL, 20));
        // onDraw iterates by ovalRegions.size(), so this sixth paint has no path of its own.
        ovalPaints.add(creatPaintStroke(Color.GRAY, 0,
                Paint.Style.STROKE, 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // wrap_content setting 300dp,match_parent and concrete data setting sizeSpecSize attribute
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                    getResources().getDisplayMetrics()), MeasureSpec.EXACTLY);
        }

        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                    getResources().getDisplayMetrics()), MeasureSpec.EXACTLY);
        }

        // With the specs forced to EXACTLY, the default measurement takes the given size directly.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every path and rect was built around (0, 0), so this single translate centers the whole
        // pad.
        canvas.translate(centerPoint.x, centerPoint.y);
        //绘制扇形
        for (int i = 0; i < ovalRegions.size(); i++) {
            // Paths and paints share indexes, which is how a tinted paint highlights its segment.
            canvas.drawPath(ovalPaths.get(i), ovalPaints.get(i));
        }
        //绘制按钮图标
        for (int i = 0; i < rectFList.size() ; i++) {
            // rcvTextPaint serves only as the bitmap paint here.
            canvas.drawBitmap(bitmapList.get(i),rectList.get(i),rectFList.get(i),rcvTextPaint);
        }
    }

    /**
     * Index of the touched region from the last ACTION_DOWN, or -1; ACTION_UP reads it without
     * hit-testing again.
     */
    private int seleced;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Shifts into the same origin-centered space the Regions were built in.
                float x = event.getX() - centerPoint.x;
                float y = event.getY() - centerPoint.y;

                // There is no break, so the last matching region wins. If nothing matches, seleced
                // is -1 and no segment is pressed or clicked.
                seleced = -1;
                for (int i = 0; i < ovalRegions.size(); i++) {
                    if (ovalRegions.get(i).contains((int) x, (int) y)) {
                        seleced = i;

                    }
                }
                // Clears any earlier highlight before tinting the new selection.
                resetPaints();
                setBitmap(true);
                // Only the pressed segment's paint is tinted. resetPaints on ACTION_UP or
                // ACTION_CANCEL restores it.
                if (seleced >= 0) {
                    ovalPaints.get(seleced).setColor(rcvShadowColor);
                }
                System.out.println(seleced);
                invalidate();
                break;
            // Restores icon and colors without calling the listener.
            case MotionEvent.ACTION_CANCEL:
                setBitmap(false);
                resetPaints();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                setBitmap(false);
                resetPaints();
                invalidate();
                // The click goes to the part chosen on ACTION_DOWN, wherever the finger lifts.
                remoteClickAction();
                break;
        }
        // Returning true for ACTION_DOWN makes the view receive the later UP or CANCEL of the
        // gesture.
        return true;
    }


    /**
     * Maps segment index to icon index: segment 0 (right) uses icon 3 and segment 3 (top) uses
     * icon 0, while bottom and left share index 1 and 2. The center and -1 leave every icon
     * unchanged.
     */
    private void setBitmap(boolean isPress){

        switch (seleced){
            case 0: {
                Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(),isPress?R.mipmap.control_btn_fastfoward_pressed_green:R.mipmap.control_btn_fastfoward_default);
                bitmapList.set(3,bitmap4);
            }
            break;
            case 1: {
                Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(),isPress?R.mipmap.control_btn_voice_down_pressed:R.mipmap.control_btn_voice_down_default);
                bitmapList.set(seleced,bitmap3);
            }
            break;
            case 2: {
                Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),isPress?R.mipmap.control_btn_goback_pressed:R.mipmap.control_btn_goback_default);
                bitmapList.set(seleced,bitmap2);
            }
            break;
            case 3: {
                Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),isPress?R.mipmap.control_btn_voice_plus_pressed:R.mipmap.control_btn_voice_plus_default);
                bitmapList.set(0,bitmap1);
            }
            break;
        }
    }

    /**
     * Segment order decides the callback: 0 right, 1 bottom, 2 left, 3 top, 4 center; -1 calls
     * nothing.
     */
    private void remoteClickAction(){
        if (remoteControllerClickListener == null)
            return;
        switch (seleced){
            case 0:
                remoteControllerClickListener.rightClick();
                break;
            case 1:
                remoteControllerClickListener.bottomClick();
                break;
            case 2:
                remoteControllerClickListener.leftClick();
                break;
            case 3:
                remoteControllerClickListener.topClick();
                break;
            case 4:
                remoteControllerClickListener.centerOkClick();
                break;
        }

    }
    /**
     * Replaces the last bitmap, the center icon, and needs bitmapList from onSizeChanged. A later
     * size change resets it to the suspend icon.
     */
    public void setCenter(boolean isPlaying)
    {
        Bitmap bitmap = isPlaying?BitmapFactory.decodeResource(getResources(),R.mipmap.control_btn_suspend_default):BitmapFactory.decodeResource(getResources(),R.mipmap.control_btn_play_pressed);
        bitmapList.remove(bitmapList.size()-1);
        bitmapList.add(bitmap);
        invalidate();
    }

    /**
     * Uses R.style.Custom_RemoteController as the default style, so values come from the XML
     * attributes, defStyleAttr or that style.
     */
    private void initAttribute(Context context, AttributeSet attrs, int defStyleAttr) {
        //获取属性
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RemoteControllerView, defStyleAttr,
                R.style.Custom_RemoteController);
        // Only attributes with a value are visited; any field without one keeps its Java default
        // of 0.
        int count = ta.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = ta.getIndex(i);
            // Case labels are positions in the R.styleable.RemoteControllerView array.
            switch (attr) {
                case R.styleable.RemoteControllerView_rcvTextSize:
                    //转化成px
                    rcvTextSize = ta.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.RemoteControllerView_rcvTextColor:
                    rcvTextColor = ta.getColor(attr, Color.BLACK);

                    break;
                case R.styleable.RemoteControllerView_rcvStrokeWidth:
                    rcvStrokeWidth = ta.getDimensionPixelOffset(attr, 0);
                    break;
                case R.styleable.RemoteControllerView_rcvStrokeColor:
                    rcvStrokeColor = ta.getColor(attr, Color.BLACK);

                    break;
                case R.styleable.RemoteControllerView_rcvShadowColor:
                    rcvShadowColor = ta.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.RemoteControllerView_rcvDegree:
                    rcvDegree = ta.getInt(attr, 0);
                    // rcvOtherDegree is set only here, so it stays 0 unless rcvDegree has a value.
                    // Example: rcvDegree 100 gives (360 - 200) / 2 = 80; since 360 - 2 * rcvDegree
                    // is even, the division is exact.
                    rcvOtherDegree = (int) (((360 - 2 * rcvDegree)) / 2f);
                    break;
                default:
                    break;
            }
        }

        // The TypedArray must be recycled after use, so it follows all reads.
        ta.recycle();


    }

    private void initPaints() {
        // Runs after initAttribute, so it picks up the text color and size just read.
        rcvTextPaint = creatPaint(rcvTextColor, rcvTextSize, Paint.Style.FILL, 0);

    }

    /**
     * Unlike creatPaint, this sets no anti-aliasing, caps or joins, and the stroke width is fixed
     * at 10.
     */
    private Paint creatPaintStroke(int color, int textSize, Paint.Style style, int strokeWidth) {

        Paint paint = new Paint();
        paint.setStyle(style);
        paint.setColor(color);
        paint.setStrokeWidth(10);
        return paint;
    }

    /**
     * Serves the segment fills (stroke 20) and rcvTextPaint (text size rcvTextSize, stroke 0).
     */
    private Paint creatPaint(int color, int textSize, Paint.Style style, int strokeWidth) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setDither(true);
        paint.setTextSize(textSize);
        paint.setStyle(style);

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }


    /**
     * Puts back the same Paint objects after recoloring them, so paths keep their paints; index 5,
     * the stroke paint, also becomes gray.
     */
    private void resetPaints() {
        Paint tempPaint;
        for (int i = 0; i < ovalPaints.size(); i++) {

            tempPaint = ovalPaints.get(i);
            if (i==4)
            tempPaint.setColor(Color.WHITE);
            else
                tempPaint.setColor(Color.GRAY);
            ovalPaints.set(i, tempPaint);
        }
    }

    /**
     * 计算文本所在的位置
     */
    private Point getTextPointInView(Paint paint, String text, int width, int height) {
        if (text == null) {
            return null;
        }
        Point point = new Point();
        //获取文字宽度
        int tvWidth = (int) paint.measureText(text);
        // Centers the text horizontally; width 200 and text width 60 give x = 70.
        int textX = (width - tvWidth) / 2;

        //获取文字高度
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int tvHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);
        // Example: descent minus top of 40 and height 100 give a baseline of 20 + 50 - 10 = 60.
        int textY = tvHeight / 2 + height / 2 - tvHeight / 4;//0.25 为微调，整体视觉上在正中间
        point.set(textX, textY);
        return point;
    }


    /**
     * May be null; remoteClickAction then returns without calling anything.
     */
    private OnRemoteControllerClickListener remoteControllerClickListener;

    public void setRemoteControllerClickListener(OnRemoteControllerClickListener remoteControllerClickListener) {
        this.remoteControllerClickListener = remoteControllerClickListener;
    }

    /**
     * Callbacks fire from onTouchEvent on ACTION_UP, one per released part.
     */
    public interface OnRemoteControllerClickListener {
        void leftClick();

        void rightClick();

        void topClick();

        void bottomClick();

        void centerOkClick();
    }
}
