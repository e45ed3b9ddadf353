/*
 * Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel), which no registry
 * serves: a small working vertical wheel with the members the app calls.
 */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
