/*
 * A temperature line chart view: it maps a list of readings onto a fixed 35–40 degree scale, joins
 * them with a line, and labels the scale and selected times. setData stores the readings and posts
 * a runnable that waits until the view has been measured. It then fills the x and y coordinate
 * tables and turns each reading into a Dot before asking for a redraw. onDraw uses those shared
 * tables and the dot list, so nothing is drawn until the runnable has filled them.
 */
package com.raldenex.ryfitthermometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.raldenex.ryfitthermometer.dto.rsp.QueryData;
import com.raldenex.ryfitthermometer.util.MyUtils;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;

import java.util.ArrayList;

public class LineView extends View {

	private final int GRAY = Color.parseColor("#9c9c9d");

	private final int BLACK = Color.parseColor("#161616");

	private int mViewWidth;

	private int mViewHeight;

	/**
	 * Number of vertical rows in the scale. The 51 rows cover 40.0 down to 35.0 in 0.1 degree
	 * steps, so row index is 400 minus ten times the temperature.
	 */
	private int mMaxHeight = 51;

	private String mFahrenheit = "℉";
	private String mCentigrade = "℃";

	/**
	 * Centre x of each reading's column, one entry per reading, rebuilt by calculateXCoordinate.
	 */
	private ArrayList<Integer> xCollection = new ArrayList<Integer>();

	private ArrayList<Integer> xBottomCollection = new ArrayList<Integer>();

	/**
	 * Pixel y for each of the mMaxHeight rows; index 0 is the top (40.0) and the last index is
	 * 35.0.
	 */
	private ArrayList<Integer> yCollection = new ArrayList<Integer>();

	private ArrayList<Dot> dots = new ArrayList<Dot>();

	private ArrayList<QueryData> datas = new ArrayList<QueryData>();

	private ArrayList<String> mBottomTextList = new ArrayList<String>();

	private Handler mHandler = new Handler();

	/**
	 * Reschedules itself every 20 ms while both measured sizes are still 0, because the coordinate
	 * maths divides the measured width and height.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (mViewWidth == 0 && mViewHeight == 0) {
				mHandler.postDelayed(mRunnable, 20);
			} else {
				if (datas == null || datas.isEmpty()) {
					return;
				}

				// The coordinate tables must be filled before refreshDotList, which looks up x and
				// y by index in them.
				calculateXCoordinate(datas.size());

				calculateYCoordinate(mMaxHeight);
				refreshDotList(datas);
			}
		}
	};

	private Paint mLeftTextPaint;
	private Paint mBottomTextPaint;
	private Paint mLeftLinePaint;
	private Paint mDashedLinePaint;
	private Paint mLinePaint;
	private Paint m37LinePaint;

	private int mBottomTextHeight;
	private int mLeftTextWidth;
	private int mLeftTextHeight;
	private int mBottomTextMarginTop;
	private int mFillHeight;
	private int mLeftScaleWidth;
	private int mLeftScaleTextWidth;
	private int mLeftTextDashedWidth;
	private int m37RightWidth;
	private int m37DashedWidth;
	private int mDotRadius;

	public LineView(Context context) {
		this(context, null);
	}

	public LineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mLeftTextPaint = new Paint();
		mLeftTextPaint.setAntiAlias(true);
		mLeftTextPaint.setColor(GRAY);
		mLeftTextPaint.setTextSize(MyUtils.dip2px(context, 15));
		mLeftTextPaint.setTextAlign(Paint.Align.LEFT);
		mLeftTextPaint.setStyle(Paint.Style.FILL);

		mBottomTextPaint = new Paint();
		mBottomTextPaint.setAntiAlias(true);
		mBottomTextPaint.setColor(GRAY);
		mBottomTextPaint.setTextSize(MyUtils.dip2px(context, 14));
		mBottomTextPaint.setTextAlign(Paint.Align.CENTER);

		mLeftLinePaint = new Paint();
		mLeftLinePaint.setAntiAlias(true);
		mLeftLinePaint.setColor(GRAY);
		mLeftLinePaint.setStrokeWidth(5);

		mDashedLinePaint = new Paint();
		mDashedLinePaint.setAntiAlias(true);
		mDashedLinePaint.setColor(GRAY);
		mDashedLinePaint.setStyle(Paint.Style.STROKE); // 设置空心效果
		mDashedLinePaint.setStrokeWidth(3);
		PathEffect effects = new DashPathEffect(new float[] { 15, 15, 15, 15 },
				1);
		mDashedLinePaint.setPathEffect(effects);

		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setColor(GRAY);
		mLinePaint.setStrokeWidth(6);
		mLinePaint.setStyle(Paint.Style.STROKE);

		m37LinePaint = new Paint();
		m37LinePaint.setAntiAlias(true);
		m37LinePaint.setColor(BLACK);
		m37LinePaint.setStrokeWidth(3);
		m37LinePaint.setTextSize(MyUtils.dip2px(context, 15));

		// Measures sample strings once so the layout can reserve room for a time label's height
		// and a temperature label's width and height.
		Rect rect = new Rect();
		String time = "09:00";
		mBottomTextPaint.getTextBounds(time, 0, time.length(), rect);
		if (mBottomTextHeight < rect.height()) {
			mBottomTextHeight = rect.height();
		}

		String temperature = "37℃";
		mLeftTextPaint.getTextBounds(temperature, 0, temperature.length(), rect);
		int textWidth = rect.width();
		if (mLeftTextWidth < textWidth) {
			mLeftTextWidth = textWidth;
		}

		if (mLeftTextHeight < rect.height()) {
			mLeftTextHeight = rect.height();
		}

		mBottomTextMarginTop = MyUtils.dip2px(context, 5);
		mFillHeight = MyUtils.dip2px(context, 30);
		mLeftScaleWidth = MyUtils.dip2px(context, 10);
		mLeftScaleTextWidth = MyUtils.dip2px(context, 5);
		m37DashedWidth = MyUtils.dip2px(context, 5);
		m37RightWidth = MyUtils.dip2px(context, 8);
		mDotRadius = MyUtils.dip2px(context, 4);
		mLeftTextDashedWidth = mLeftScaleTextWidth;
	}

	public void setBottomTextList(ArrayList<String> bottomList) {
		mBottomTextList = bottomList;

		calculateXBottomCoordinate(mBottomTextList.size());
	}

	public void setData(ArrayList<QueryData> datas) {
		this.datas = datas;

		mHandler.post(mRunnable);
	}

	private void calculateXBottomCoordinate(int size) {
		xBottomCollection.clear();

		// Left gutter: scale tick, gap, label width and a trailing gap; the content region also
		// keeps one label width free on the right for the 37 label.
		int leftWidth = mLeftScaleWidth + mLeftScaleTextWidth + mLeftTextWidth
				+ mLeftTextDashedWidth;
		int contentRegion = mViewWidth - leftWidth - mLeftTextWidth;
		int mean = contentRegion / size;
		int halfMean = mean / 2;
		// m37DashedWidth is overwritten here, replacing the dip value set in the constructor with
		// a quarter of one column width.
		m37DashedWidth = halfMean / 2;
		for (int i = 0; i < size; i++) {
			xBottomCollection.add(mean * i + leftWidth + halfMean);
		}
	}

	private void calculateXCoordinate(int size) {
		xCollection.clear();

		int leftWidth = mLeftScaleWidth + mLeftScaleTextWidth + mLeftTextWidth
				+ mLeftTextDashedWidth;
		int contentRegion = mViewWidth - leftWidth - mLeftTextWidth;
		// Each reading gets an equal column and sits at its centre; e.g. contentRegion 600 with 5
		// readings gives mean 120, so x = leftWidth + 60, +180, +300, +420, +540.
		int mean = contentRegion / size;
		int halfMean = mean / 2;
		m37DashedWidth = halfMean / 2;
		for (int i = 0; i < size; i++) {
			xCollection.add(mean * i + leftWidth + halfMean);
		}
	}

	private void calculateYCoordinate(int size) {
		yCollection.clear();

		int topHeight = mFillHeight / 2;
		int bottomHeight = mBottomTextHeight + mBottomTextMarginTop
				+ topHeight;
		// Half of mFillHeight is kept above the scale, and the same half plus the time label
		// height and margin is kept below it.
		int contentRegionHeight = mViewHeight - topHeight - bottomHeight;
		for (int i = 0; i < size; i++) {
			// Integer division spreads rows evenly; with 51 rows the last row sits at 50/51 of the
			// content height, not at its bottom edge.
			yCollection.add(contentRegionHeight * i / size + topHeight);
		}
	}

	/**
	 * 刷新DotList
	 */
	private void refreshDotList(ArrayList<QueryData> datas) {
		if (datas == null || datas.isEmpty()) {
			return;
		}

		dots.clear();
		for (int i = 0; i < datas.size(); i++) {
			QueryData queryData = datas.get(i);

			// 获取x坐标
			int x = xCollection.get(i);
			// 获取y坐标
			int data = 400 - ((int) (queryData.getTemperature() * 10));
			// 超出 35~40 刻度范围的温度画在边缘上
			data = Math.max(0, Math.min(data, yCollection.size() - 1));

			int y = yCollection.get(data);
			dots.add(new Dot(x, y, ""
					+ queryData.getTemperature(), queryData.getTime()));
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (dots == null || dots.isEmpty()) {
			return;
		}
		drawLine(canvas);
		drawBackgroundLine(canvas);
		drawText(canvas);
	}

	private void drawLine(Canvas canvas) {
		float oldX = 0;
		float oldY = 0;
		Path path = new Path();
		for (int i = 0; i < dots.size(); i++) {
			Dot dot = dots.get(i);

			// oldX and oldY start at 0, so the first dot only records its position and each later
			// dot adds a segment from the dot before it.
			if (oldX != 0 && oldY != 0) {
				path.moveTo(oldX, oldY);
				path.lineTo(dot.x, dot.y);
				canvas.drawPath(path, mLinePaint);
			}

			oldX = dot.x;
			oldY = dot.y;
		}
	}

	private void drawBackgroundLine(Canvas canvas) {
		canvas.drawLine(0, yCollection.get(0), mLeftScaleWidth,
				yCollection.get(0), mLeftLinePaint);

		// With 51 rows, size / 5 is row 10, the 39 degree row; the later fifths give rows 20, 30
		// and 40 for 38, 37 and 36.
		canvas.drawLine(0, yCollection.get(yCollection.size() / 5),
				mLeftScaleWidth, yCollection.get(yCollection.size() / 5),
				mLeftLinePaint);

		canvas.drawLine(0, yCollection.get(yCollection.size() * 2 / 5),
				mLeftScaleWidth,
				yCollection.get(yCollection.size() * 2 / 5),
				mLeftLinePaint);

		// The 37 degree line is the only one that runs across to the last reading's x and uses the
		// black paint; the other rows get only a short tick.
		canvas.drawLine(0, yCollection.get(yCollection.size() * 3 / 5),
				xCollection.get(xCollection.size() - 1),
				yCollection.get(yCollection.size() * 3 / 5),
				m37LinePaint);

		canvas.drawLine(0, yCollection.get(yCollection.size() * 4 / 5),
				mLeftScaleWidth,
				yCollection.get(yCollection.size() * 4 / 5),
				mLeftLinePaint);

		canvas.drawLine(0, yCollection.get(yCollection.size() - 1),
				mLeftScaleWidth,
				yCollection.get(yCollection.size() - 1),
				mLeftLinePaint);

		// A dot drawn just inside the end of the 37 line, pulled left by its radius so its edge
		// meets the line's end.
		canvas.drawCircle(xCollection.get(xCollection.size() - 1) - mDotRadius,
				yCollection.get(yCollection.size() * 3 / 5), mDotRadius,
				m37LinePaint);

		Path path = new Path();
		for (int i = 0; i < dots.size(); i++) {
			Dot dot = dots.get(i);
			String time = dot.time;
			// With exactly five readings every reading gets a dashed vertical guide; otherwise
			// only readings whose time text matches one of the listed hours get one.
			if (dots.size() == 5) {
				path.moveTo(dot.x, 0);
				path.lineTo(dot.x, yCollection.get(yCollection.size() - 1)
						+ mFillHeight / 2);
				canvas.drawPath(path, mDashedLinePaint);
			} else {
				if (time.equals("00:00") || time.equals("06:00") || time.equals("12:00")
						|| time.equals("18:00") || time.equals("23:00")) {
					path.moveTo(dot.x, 0);
					path.lineTo(dot.x, yCollection.get(yCollection.size() - 1)
							+ mFillHeight / 2);
					canvas.drawPath(path, mDashedLinePaint);
				}
			}
		}
	}

	private void drawText(Canvas canvas) {
		// A stored "tem_unit" of 1 selects Fahrenheit; any other value, including the default 0,
		// keeps Celsius.
		int isFOrC = SharePreferencesUtil.getInteger(getContext(),
				"tem_unit", 0);
		String fOrC = mCentigrade;
		if (isFOrC == 1) {
			fOrC = mFahrenheit;
		}

		int leftMargin = mLeftScaleWidth + mLeftScaleTextWidth;

		canvas.drawText(countTemp(40, isFOrC) + fOrC, leftMargin,
				yCollection.get(0),
				mLeftTextPaint);

		canvas.drawText(countTemp(39, isFOrC) + fOrC, leftMargin,
				yCollection.get(yCollection.size() / 5),
				mLeftTextPaint);

		canvas.drawText(countTemp(38, isFOrC) + fOrC, leftMargin,
				yCollection.get(yCollection.size() * 2 / 5),
				mLeftTextPaint);

		// The 37 label sits just right of the line's end; adding a third of the text height drops
		// the baseline so the text looks centred on the line.
		canvas.drawText(countTemp(37, isFOrC) + fOrC,
				xCollection.get(xCollection.size() - 1) + m37DashedWidth,
				yCollection.get(yCollection.size() * 3 / 5)
						+ mLeftTextHeight / 3, m37LinePaint);

		canvas.drawText(countTemp(36, isFOrC) + fOrC, leftMargin,
				yCollection.get(yCollection.size() * 4 / 5),
				mLeftTextPaint);

		canvas.drawText(countTemp(35, isFOrC) + fOrC, leftMargin,
				yCollection.get(yCollection.size() - 1),
				mLeftTextPaint);

		for (int i = 0; i < dots.size(); i++) {
			Dot dot = dots.get(i);
			String time = dot.time;
			if (dots.size() == 5) {
				// Time labels are centred on their reading's x with the baseline one label height
				// above the bottom edge; they follow the same five-readings-or-listed-hours rule
				// as the dashed guides.
				canvas.drawText(time, dot.x, mViewHeight - mBottomTextHeight,
						mBottomTextPaint);
			} else {

				if (time.equals("00:00") || time.equals("06:00") || time.equals("12:00")
						|| time.equals("18:00") || time.equals("23:00")) {
					canvas.drawText(time, dot.x, mViewHeight
							- mBottomTextHeight, mBottomTextPaint);
				}
			}
		}
	}

	private String countTemp(int temp, int isFOrC) {
		String tempStr = temp + "";
		if (isFOrC == 1) {
			// Converts to Fahrenheit and truncates: 37 gives 98.6, shown as 98; 40 gives 104.
			temp = (int) (temp * 1.8 + 32);
			tempStr = temp + "";
		}
		return tempStr;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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
	 * pre is always 0 here, so only an EXACTLY spec yields a nonzero size; AT_MOST gives
	 * min(specSize, 0) = 0 and any other mode gives 0.
	 */
	private int getMeasurement(int measureSpec, int pre) {
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement = 0;
		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.EXACTLY:
			measurement = specSize;
			break;
		case MeasureSpec.AT_MOST:
			measurement = Math.min(specSize, pre);
			break;

		default:
			measurement = pre;
			break;
		}
		return measurement;
	}

	/**
	 * One plotted reading: its pixel position, the temperature as text, and the time text used for
	 * labels and guides.
	 */
	class Dot {
		int x;
		int y;
		String dataText;
		String time;

		Dot(int x, int y, String dataText, String time) {
			this.x = x;
			this.y = y;
			this.dataText = dataText;
			this.time = time;
		}

		Dot setDot(int x, int y, String dataText, String time) {
			this.x = x;
			this.y = y;
			this.dataText = dataText;
			this.time = time;
			return this;
		}

		Point getPoint() {
			return new Point(x, y);
		}
	}
}
