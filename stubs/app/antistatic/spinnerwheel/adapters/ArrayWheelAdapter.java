/*
 * Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel), which no registry
 * serves: a small working vertical wheel with the members the app calls.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

/** The wheel's items and how their text looks. */
public class ArrayWheelAdapter<T> {

    private final T[] mItems;
    private int mTextColor = Color.BLACK;
    private Typeface mTypeface = Typeface.DEFAULT;

    public ArrayWheelAdapter(Context context, T[] items) {
        mItems = items;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public Typeface getTextTypeface() {
        return mTypeface;
    }

    public int getItemsCount() {
        return mItems.length;
    }

    /**
     * An index outside the items throws here, while the library's ArrayWheelAdapter returns null
     * for it.
     */
    public String getItemText(int index) {
        return String.valueOf(mItems[index]);
    }
}
