/*
 * A Switch that hides its built-in labels and draws its own on and off text, one on each half, in
 * two colours that swap with the checked state. The attribute constructor reads the texts and
 * colours. init sets up the paint, measures the text height and shortens labels that are too wide.
 * onDraw paints the labels after the normal switch. Saved state carries the texts and colours
 * across recreation through SavedState.
 */
package com.raldenex.ryfitthermometer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Switch;

import com.raldenex.chronocloudprojectlibs.util.LogManager;
import com.raldenex.ryfitthermometer.R;

public class MySwitchButton extends Switch {
	/**
	 * One paint is shared by both labels; its colour is changed before each draw.
	 */
	private Paint paint;

	private String mTextOn = "";
	private String mTextOff = "";
	
	/**
	 * Label colours: when unchecked, the off text gets mCheckOn and the on text gets mCheckOff,
	 * and checking swaps them.
	 */
	private int mCheckOn;
	private int mCheckOff;
	
	/**
	 * Sum of the font's bottom and its negative top, set once in init. For a top of -30 and a
	 * bottom of 8 it is -22, so onDraw puts the baseline 11 px below the centre.
	 */
	private float textHeight;
	
	/**
	 * Suffix appended to shortened labels; only the attribute constructor sets it.
	 */
	private String mEllipsis;
	
	/**
	 * This constructor skips attributes, so the texts stay empty and mEllipsis stays null.
	 */
	public MySwitchButton(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Constructor used when the view is inflated from XML; it reads the custom MySwitch
	 * attributes.
	 */
	public MySwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Indexes 0 and 1 are the on and off texts, 3 the on colour and 2 the off colour. Missing
		// texts fall back to string resources.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MySwitch, 0, 0);
		mTextOn = typedArray.getString(0);
		mTextOff = typedArray.getString(1);
		if (mTextOn == null) {
			mTextOn = context.getString(R.string.setting_sync_display_on);
		}
		if (mTextOff == null) {
			mTextOff = context.getString(R.string.setting_sync_display_off);
		}
		// The fallback colours come from resource strings parsed with Color.parseColor and apply
		// only when the attribute is absent.
		mCheckOn = typedArray.getColor(3, Color.parseColor(context.getString(R.color.backgroud_color_ffffff)));
		mCheckOff = typedArray.getColor(2, Color.parseColor(context.getString(R.color.text_color_3baddc)));
		// mEllipsis must be set before init, because init uses it when shortening the labels.
		mEllipsis = context.getString(R.string.shen_nue_hao);
		
		// The array is recycled before init because nothing later reads it.
		typedArray.recycle();
		init();
	}
	
	private void init() {
		LogManager.i("mTextOn ---> " + mTextOn);
		LogManager.i("mTextOff ---> " + mTextOff);
		LogManager.i("mCheckOn ---> " + mCheckOn);
		LogManager.i("mCheckOff ---> " + mCheckOff);
		
		paint = new Paint();
		// The text size is 16 scaled by the display density, so 44 px at density 2.75.
		paint.setTextSize( 16 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
		//文字的高度 
		textHeight = paint.getFontMetrics().bottom + paint.getFontMetrics().top;
		LogManager.i("bottom -->" + paint.getFontMetrics().bottom + "top --> " + paint.getFontMetrics().top);
		
		// 设置 thumb 的 padding 值
		this.setThumbTextPadding((int) getResources().getDisplayMetrics().density * 25);
		// The built-in on/off text is cleared so only the labels drawn in onDraw appear. The thumb
		// padding above truncates the density first, so 2.75 gives 50 px.
		this.setTextOff("");
		this.setTextOn("");
		
		// 文字宽度超过 50dp 时截断并追加 mEllipsis
		mTextOn = ellipsizeText(paint, mTextOn);
		
		mTextOff = ellipsizeText(paint, mTextOff);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A zero width or height means the view has not been laid out yet, so the labels are not
		// drawn.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Labels sit at one quarter and three quarters of the width, and the two colours swap with
		// the checked state. textHeight is bottom plus the negative top, so subtracting half of it
		// lowers the baseline to centre the text.
		if(!this.isChecked()){
			paint.setColor(mCheckOn);
			// Width and height are divided as integers before the float offset is applied: a width
			// of 101 puts the labels at x 25 and 75, and a height of 41 gives a centre of 20.
			canvas.drawText(mTextOff, getWidth()/4, getHeight()/2 - textHeight/2, paint);
			paint.setColor(mCheckOff);
			canvas.drawText(mTextOn, getWidth()*3/4, getHeight()/2 - textHeight/2, paint);
		}else{
			paint.setColor(mCheckOff);
			canvas.drawText(mTextOff, getWidth()/4, getHeight()/2 - textHeight/2, paint);
			paint.setColor(mCheckOn);
			canvas.drawText(mTextOn, getWidth()*3/4, getHeight()/2 - textHeight/2, paint);
		}
		
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		// Saves the labels as already shortened, not the raw attribute text, together with both
		// colours.
		Parcelable superState = super.onSaveInstanceState();
		MySwitchButton.SavedState ss = new MySwitchButton.SavedState(superState);
		ss.mTextOn = mTextOn;
		ss.mTextOff = mTextOff;
		ss.mCheckOn = mCheckOn;
		ss.mCheckOff = mCheckOff;
		return ss;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// State of any other type goes straight to the parent, and the fields keep their current
		// values.
		if(!(state instanceof MySwitchButton.SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		
		MySwitchButton.SavedState ss = (MySwitchButton.SavedState) state;
		
		// The parent must receive its own wrapped state, not this SavedState.
		super.onRestoreInstanceState(ss.getSuperState());
		
		mTextOn = ss.mTextOn;
		mTextOff = ss.mTextOff;
		mCheckOn = ss.mCheckOn;
		mCheckOff = ss.mCheckOff;
		
		// Redraws shortly after restore so the restored labels and colours appear.
		postDelayed(new Runnable() {
			public void run() {
				MySwitchButton.this.invalidate();
			}
		}, 100);
	}
	
	/**
	 * Parcelable holder that adds the two labels and two colours on top of the parent's state.
	 */
	static class SavedState extends BaseSavedState {
		private String mTextOn = "";
		private String mTextOff = "";
		
		private int mCheckOn;
		private int mCheckOff;
		
		SavedState(Parcelable superState) {
			super(superState);
		}
		
		/**
		 * Used only by CREATOR when the state is rebuilt from a parcel.
		 */
		private SavedState(Parcel in) {
			super(in);
			
			// The read order must match writeToParcel: on text, off text, on colour, off colour.
			mTextOn = in.readString();
			mTextOff = in.readString();
			mCheckOn = in.readInt();
			mCheckOff = in.readInt();
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			
			out.writeString(mTextOn);
			out.writeString(mTextOff);
			out.writeInt(mCheckOn);
			out.writeInt(mCheckOff);
		}
		/**
		 * The platform looks up this static field by name to unparcel the type, so it must stay
		 * public static final and keep the name CREATOR.
		 */
		public static final Parcelable.Creator<MySwitchButton.SavedState> CREATOR
		 = new Parcelable.Creator<MySwitchButton.SavedState>() {
			 public MySwitchButton.SavedState createFromParcel(Parcel in) {
				 return new MySwitchButton.SavedState(in);
			 }
			 
			 public MySwitchButton.SavedState[] newArray(int size) {
				 return new MySwitchButton.SavedState[size];
			 }
		};
	}
	
	private String ellipsizeText(Paint paint, String str) {
        // Running total of the rounded-up character widths up to the current character.
        int iRet = 0;
        // Only text at least 50 times the truncated density wide is shortened. It is cut where the
        // running width plus mEllipsis reaches that limit, and mEllipsis is appended.
        if (str != null && str.length() > 0 && getTextWidth(paint, str) >= (int) getResources().getDisplayMetrics().density * 50) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
                // Example at density 2.75, where the limit is 2 × 50 = 100 px, with a 20 px suffix
                // and 30 px characters: the totals are 50, 80, then 110 at j = 2, so two
                // characters are kept and the suffix is appended.
                if (getTextWidth(paint, mEllipsis) + iRet >= (int) getResources().getDisplayMetrics().density * 50) {
                	str = str.substring(0, j) + mEllipsis;
                	return str;
                }
            }
        }
        return str;
    }
	
	/**
	 * Sums the per-character widths, each rounded up; null or empty gives 0.
	 */
	private int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
            return iRet;
        } else {
            return iRet;
        }

    }
}
