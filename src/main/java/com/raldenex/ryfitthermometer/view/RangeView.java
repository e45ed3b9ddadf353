/*
 * Draws an arc-shaped temperature slider covering 35.0 to 40.0 degrees. A knob shows the value and
 * unit; it is red at or above the stored alarm temperature and blue below it. setData stores a
 * temperature and posts viewRunnable, which polls every 20 ms until onMeasure has set nonzero
 * sizes; countData then derives the geometry and the knob position and requests a redraw. When
 * isSlide is true, a drag moves the knob along x and showY places it on a two-segment line that
 * follows the arc. onDraw turns the knob x back into a temperature, reads the unit and alarm
 * settings from shared preferences, and reports the value through IRangeView while sliding.
 */
package com.raldenex.ryfitthermometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldenex.ryfitthermometer.util.MyUtils;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RangeView extends View {

    /**
     * Temperatures are handled in tenths of a degree: the slider spans 50 tenths starting at 350,
     * that is 35.0 to 40.0.
     */
    private static final int FIXED_VALUE = 50;
    private static final int TEMP_MIN   = 350;

    private IRangeView mIRangeView;

    private Paint      dot_paint;
    private int        dot_radius_width;
    private int        dot_radius_width1;
    private float      paint_width = 5;

    /**
     * Angles follow Canvas.drawArc, clockwise from the positive x axis: the arc starts at 215 and
     * sweeps at most ROUND_MAX_ANGLE = 110, so it ends at 325.
     */
    private final int ROUND_START_ANGLE     = 215;
    private int       GRAY_DCDDDD                = Color.parseColor("#dcdddd");
    private final int BLUE_7AC5DF            = Color.parseColor("#7ac5df");
    private final int RED_FC6964             = Color.parseColor("#fc6964");
    private final int WHITE                  = Color.parseColor("#ffffff");
    private final float ROUND_MAX_ANGLE       = 110;

    private Paint      show_paint;

    private Paint      linePaint;
    /**
     * Knob center in view pixels, written by countData and by drags, and read by onDraw and the
     * touch hit test.
     */
    private int        moveY;
    private int        moveX;
    private int        mCleanShotWidth;
    private int        mIntersectionTopHeight;
    private int        mDeuceHeight;
    private int        mSlideWidth;
    private int        mViewWidth;
    private int        mViewHeight;
    private int        mCenterDotTopHeight;
    private int        margin;
    private String mFahrenheit = "\u2109";
    private String mCentigrade = "\u2103";
    private Paint      textPaint;
    private int        textHeight;
    private Paint      unitPaint;
    private int        unitTextHeight;
    private int        mCenterX;
    private double     temp;
    private boolean isSlide = false;
    /**
     * US symbols force a dot as the decimal separator, so Double.parseDouble can read the
     * formatted text back.
     */
    DecimalFormat df = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US));

    private Handler mHandler = new Handler();

    public RangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dot_radius_width = MyUtils.dip2px(context, 15);
        dot_radius_width1 = MyUtils.dip2px(context, 25);
        dot_paint = new Paint();
        dot_paint.setAntiAlias(true);
        dot_paint.setColor(RED_FC6964);
        dot_paint.setStyle(Paint.Style.FILL);
        dot_paint.setStrokeCap(Paint.Cap.ROUND);
        show_paint = new Paint();
        show_paint.setAntiAlias(true);
        show_paint.setColor(RED_FC6964);
        show_paint.setStrokeWidth(paint_width);
        show_paint.setStyle(Paint.Style.STROKE);
        show_paint.setStrokeCap(Paint.Cap.ROUND);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(RED_FC6964);
        linePaint.setStrokeWidth(paint_width);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(WHITE);
        textPaint.setTextSize(MyUtils.dip2px(context, 22));
        textPaint.setTextAlign(Paint.Align.CENTER);
        String string = "37.5";
        Rect bounds = new Rect();
        textPaint.getTextBounds(string, 0, string.length(), bounds);
        // textHeight starts at 0, so this takes the pixel height of the sample "37.5" at 22dp;
        // onDraw uses half of it to center the number on the knob.
        if (textHeight < bounds.height()) {
            textHeight = bounds.height();
        }

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setStyle(Paint.Style.FILL);
        unitPaint.setColor(RED_FC6964);
        unitPaint.setTextSize(MyUtils.dip2px(context, 18));
        unitPaint.setTextAlign(Paint.Align.LEFT);
        String string1 = "\u2103";
        Rect bounds1 = new Rect();
        unitPaint.getTextBounds(string1, 0, string1.length(), bounds1);
        // The same measurement for the unit paint, taken on the Celsius sign at 18dp, is used to
        // place the unit text below the knob's top edge.
        if (unitTextHeight < bounds1.height()) {
            unitTextHeight = bounds1.height();
        }
    }

    public RangeView(Context context) {
        this(context, null);
    }

    public RangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * temp  设置的温度
     * isSlide 判断是否是滑动
     */
    public void setData(double temp, boolean isSlide){
        this.temp = temp;
        this.isSlide = isSlide;
        // Posted rather than computed here because the view may not be measured yet.
        mHandler.post(viewRunnable);
    }

    public void setCallback(IRangeView iRangeView) {
        mIRangeView = iRangeView;
    }

    private Runnable viewRunnable = new Runnable() {
        @Override
        public void run() {
            // The sizes come from onMeasure; until both are nonzero, this reschedules itself every
            // 20 ms.
            if(mViewWidth != 0 && mViewHeight != 0){
                countData();
            }else{
                mHandler.postDelayed(viewRunnable, 20);
            }
        }
    };

    private void countData() {
        // The cast covers only the sum. For example, radius 45 px and stroke 5 give (int) 50.0 * 2
        // = 100.
        mCleanShotWidth = (int) (dot_radius_width + paint_width) * 2;
        mCenterDotTopHeight = (int) (paint_width + mViewHeight / 5);
        mIntersectionTopHeight = (mViewHeight / 2 - (dot_radius_width) / 2);
        margin = mCleanShotWidth - dot_radius_width / 3 + dot_radius_width1;
        mCenterX = mViewWidth / 2;
        mDeuceHeight = mIntersectionTopHeight - mCenterDotTopHeight;
        mSlideWidth = mViewWidth - margin * 2;
        // Maps the temperature onto a fraction of the slide width. For 37.5, (375 - 350) / 50 =
        // 0.5, so moveX = margin + mSlideWidth / 2, which is mCenterX. Values outside 35.0 to 40.0
        // give a fraction outside 0 to 1, and nothing here limits it.
        double percent = (temp * 10 - TEMP_MIN) / FIXED_VALUE;
        //根据设置的温度来确定x的位置
        moveX = (int) (margin + mSlideWidth * percent);
        //跟据x的位置确定y
        moveY = showY(moveX);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inverse of countData: temp = 35 + 5 * percent, so the knob at mCenterX reads 37.5 and at
        // the right limit reads 40.0.
        double percent = (moveX - margin) / (double)mSlideWidth;
        double temp = 35 + (FIXED_VALUE * percent / 10);
        temp = Double.parseDouble(df.format(temp));
        //根据滑动位置动态显示弧线长度
        float angle = (float) (ROUND_MAX_ANGLE * percent);
        //从SP中获取温度提醒数据，来做比较判断
        double alarmTemp = Double.parseDouble(SharePreferencesUtil.getString(getContext(), "alarm_temp", "38.5"));
        // Colors are set again on every draw because show_paint and linePaint are switched to gray
        // later in this method. A value equal to the alarm temperature counts as alarming, and
        // 38.5 applies when no value is stored.
        if(alarmTemp <= temp){
            show_paint.setColor(RED_FC6964);
            linePaint.setColor(RED_FC6964);
            unitPaint.setColor(RED_FC6964);
            dot_paint.setColor(RED_FC6964);
        }else{
            show_paint.setColor(BLUE_7AC5DF);
            linePaint.setColor(BLUE_7AC5DF);
            unitPaint.setColor(BLUE_7AC5DF);
            dot_paint.setColor(BLUE_7AC5DF);
        }
        RectF rectF = new RectF();
        rectF.left = paint_width;
        rectF.top = mCenterDotTopHeight;
        rectF.right = mViewWidth - paint_width;
        // The oval's bottom lies 150 px past the view's height; the arc from 215 to 325 degrees
        // uses only its upper part.
        rectF.bottom = mViewHeight - paint_width + 150;

        // Keeps both arcs visible at the ends of the range: at percent 0 the colored arc is 1
        // degree and the gray arc is 109.
        if(angle == 0){
            angle = 1;
        }else if(angle == ROUND_MAX_ANGLE){
            angle = ROUND_MAX_ANGLE - 1;
        }
        //画弧线
        canvas.drawArc(rectF, ROUND_START_ANGLE, angle, false, show_paint);
        show_paint.setColor(GRAY_DCDDDD);
        // The gray remainder starts where the colored part ends, so the two sweeps add up to 110
        // degrees.
        canvas.drawArc(rectF, ROUND_START_ANGLE + angle, ROUND_MAX_ANGLE - angle, false, show_paint);
        //画初始小圆点
        canvas.drawCircle(dot_radius_width + paint_width, mViewHeight / 2, dot_radius_width, linePaint);
        linePaint.setColor(GRAY_DCDDDD);
        canvas.drawCircle(mViewWidth - (dot_radius_width + paint_width), mViewHeight / 2, dot_radius_width, linePaint);
        //画滑动的圆点
        canvas.drawCircle(moveX, moveY, dot_radius_width1, dot_paint);
        // Reports the rounded value on every redraw while sliding is enabled, including redraws
        // triggered by setData, not only by drags.
        if(isSlide == true && mIRangeView != null){
            mIRangeView.backTemp(Double.parseDouble(df.format(temp)));
        }
        //获得本地SP的温度单位
        int isFOrC = SharePreferencesUtil.getInteger(getContext(), "tem_unit", 0);
        String unitText = mCentigrade;
        // A stored 1 selects Fahrenheit; any other value, including the default 0, keeps Celsius.
        if(isFOrC == 1){
            unitText = mFahrenheit ;
        }
        //画温度的数值
        canvas.drawText(countTemp(temp, isFOrC) + "", moveX, moveY + textHeight / 2, textPaint);
        //画温度单位
        canvas.drawText(unitText, moveX + dot_radius_width1 - dot_radius_width / 3, moveY - dot_radius_width1 + unitTextHeight, unitPaint);
    }

    /**
     * Celsius uses the double's default text, such as 37.5. Fahrenheit is converted and truncated
     * to a whole number, so 37.5 gives 99.5 and shows 99.
     */
    private String countTemp(double temp, int isFOrC){
        String tempStr = temp + "";
        if(isFOrC == 1){
            tempStr = (int)(1.8 * temp + 32) + "";
        }
        return tempStr;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //判断点击位置是否在滑动的圆点中
                Rect r = new Rect();
                // The hit area is the knob's bounding square. Returning false on DOWN, when the
                // touch is outside or isSlide is false, means this view gets no MOVE events for
                // that gesture.
                r.set(moveX - dot_radius_width1,moveY - dot_radius_width1,moveX + dot_radius_width1,moveY + dot_radius_width1);
                boolean isContains = r.contains((int)event.getX(), (int)event.getY());
                return isContains && isSlide == true;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                // Clamps the knob to margin through width minus margin, the same range countData
                // maps 35.0 to 40.0 onto; y is always recomputed from the clamped x.
                if (x < margin) {
                    //当滑动位置小于x最小范围时
                    moveX = margin;
                    moveY = showY(moveX);
                } else if (x > mViewWidth - margin) {
                    //当滑动位置大于x最大范围时
                    moveX = (mViewWidth - margin);
                    moveY = showY(moveX);
                } else {
                    //根据x值计算出对应的y值
                    moveX = x;
                    moveY = showY(x);
                }
                //刷新
                postInvalidate();
                break;
        }
        return true;
    }
    //计算对应的y值
    private int showY(int x) {
        int y = 0;
        float rate;
        if (x <= mCenterX) {
            rate = (float)x / mCenterX;
            y = (int) (mIntersectionTopHeight - (mDeuceHeight) * rate);
        } else if (x > mCenterX) {
            rate = (float)(x - mCenterX) / mCenterX;
            y = (int) (mCenterDotTopHeight + (mDeuceHeight) * rate);
        }
        return y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions pass a preferred size of 0 to getMeasurement, so only EXACTLY specs give
        // a nonzero size.
        mViewWidth = widthMeasure(widthMeasureSpec);
        mViewHeight = heightMeasure(heightMeasureSpec);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    private int widthMeasure(int measureSpec) {
        return getMeasurement(measureSpec, 0);
    }

    private int heightMeasure(int measureSpec) {
        return getMeasurement(measureSpec, 0);
    }

    /**
     * measureSpec
     * @param pre
     *            正常情况下的size
     */
    private int getMeasurement(int measureSpec, int pre) {
        int specSize = MeasureSpec.getSize(measureSpec);// 获得测量大小，单位为像素
        int measurement = 0;
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                measurement = specSize;
                break;
            // AT_MOST takes the smaller of the limit and pre, and UNSPECIFIED takes pre, so with
            // pre 0 both yield 0.
            case MeasureSpec.AT_MOST:
                measurement = Math.min(specSize, pre);
                break;
            default:
                measurement = pre;
                break;
        }
        return measurement;
    }

    public interface IRangeView{
        void backTemp(double temp);
    }
}
