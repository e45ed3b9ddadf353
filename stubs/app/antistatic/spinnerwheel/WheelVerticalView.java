/*
 * Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel), which no registry
 * serves: a small working vertical wheel with the members the app calls.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
