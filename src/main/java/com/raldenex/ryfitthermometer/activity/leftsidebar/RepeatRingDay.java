/*
 * Lets the user choose which of the seven weekdays an alarm repeats on, and saves each choice in
 * one of two SharedPreferences files. onCreate picks the mode from the launching Intent's flags. A
 * value of exactly 100 edits the per-alarm "one_alarm_record" file; anything else resets and then
 * edits "alarm_repeat_date". The seven boolean fields mirror the stored state, initView paints a
 * marker drawable on each selected day's button, and onClick flips one day per tap, updating the
 * field, the button and the file together. Each day is stored as two strings: an "isSelect..." key
 * holding "true" or "false", and a day-name key holding the localized label or an empty string.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.raldenex.ryfitthermometer.R;

public class RepeatRingDay extends Activity {
    /**
     * One button per weekday, bound in initView. The drawable on a button's right side is the only
     * visual sign that its day is selected, so it must always agree with the matching isSelect
     * flag.
     */
    private Button mMondayBtn, mTuesdayBtn, mWednesdayBtn, mThursdayBtn, mFridayBtn, mSaturdayBtn,
            mSundayBtn;
    /**
     * Labels written under the day-name keys, indexed Monday = 0 through Sunday = 6 in the same
     * order as the onClick cases. onCreate replaces the literal defaults with string resources
     * before any click can read them.
     */
    private String[] days = {"星期一,", "星期二,", "星期三,", "星期四,", "星期五,", "星期六,", " 星期日"};
    // 是否被选中
    private boolean isSelectMonday = true, isSelectTuesday = true, isSelectWednesday = true,
            isSelectThursday = true, isSelectFriday = true, isSelectSaturday = true, isSelectSunday = true;

    /**
     * Each instance opens only one of these, chosen by the Intent flags, and the other stays null.
     * Every read or write must therefore go through the isRequestFromModify check, as onClick does
     * for each day.
     */
    private SharedPreferences preferences_Repeat_Date, preferences_One_Record;
    /**
     * Keys for the label half of each day's pair. Every place in this class that writes a day's
     * "isSelect..." key also writes the matching key here in the same step, so the two never
     * disagree.
     */
    private final String Monday = "Monday", Wednesday = "Wednesday", Thursday = "Thursday", Tuesday = "Tuesday",
            Friday = "Friday", Saturday = "Saturday",
            Sunday = "Sunday", NOTICE_REPEAT = "NOTICE_REPEAT";
    /**
     * The exact flags value that marks a request from the alarm-editing screen. onCreate tests it
     * with equality, so an Intent carrying 100 together with any other flag bit falls into the
     * default branch instead.
     */
    private final int Repeat_Flag = 100;
    //isRequestFromModify 为true 表示是通过修改闹钟页面传来的请求
    private boolean isRequestFromModify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeat_ring_day);
        days = new String[]{getString(R.string.monday), getString(R.string.tuesday), getString(R.string.wednesday), getString(R.string.thursday)
                , getString(R.string.friday), getString(R.string.staturday), getString(R.string.sunday)};
        // Example: flags 100 loads the saved per-alarm choices unchanged; flags 0 takes the else
        // branch, which wipes the repeat-date file first.
        if (getIntent().getFlags() == Repeat_Flag) {
            isRequestFromModify = true;
            // The file is kept in the field so that onClick writes into the same record these
            // reads came from.
            preferences_One_Record = getSharedPreferences("one_alarm_record", MODE_PRIVATE);
            // A missing key defaults to "true", so an alarm record with no saved repeat days opens
            // with all seven days marked. Boolean.valueOf returns true only for "true", ignoring
            // case, so any other stored text reads as unselected.
            isSelectMonday = Boolean.valueOf(preferences_One_Record.getString("isSelectMonday", "true"));
            isSelectTuesday = Boolean.valueOf(preferences_One_Record.getString("isSelectSecondday", "true"));
            isSelectWednesday = Boolean.valueOf(preferences_One_Record.getString("isSelectWensday", "true"));
            isSelectThursday = Boolean.valueOf(preferences_One_Record.getString("isSelectThursday", "true"));
            isSelectFriday = Boolean.valueOf(preferences_One_Record.getString("isSelectFirdayday", "true"));
            isSelectSaturday = Boolean.valueOf(preferences_One_Record.getString("isSelectStaturday", "true"));
            isSelectSunday = Boolean.valueOf(preferences_One_Record.getString("isSelectSunday", "true"));
        } else {
            isRequestFromModify = false;
            // Default mode: the file is reset to "nothing selected" and then read back, so the
            // user starts choosing days from an empty set.
            preferences_Repeat_Date = getSharedPreferences("alarm_repeat_date", MODE_PRIVATE);
            //返回的时候清除其他重复时间
            preferences_Repeat_Date.edit().putString("isSelectMonday", "false").commit();
            preferences_Repeat_Date.edit().putString(Monday, "").commit();

            preferences_Repeat_Date.edit().putString("isSelectSecondday", "false").commit();
            preferences_Repeat_Date.edit().putString(Tuesday, "").commit();

            preferences_Repeat_Date.edit().putString("isSelectWensday", "false").commit();
            preferences_Repeat_Date.edit().putString(Wednesday, "").commit();

            preferences_Repeat_Date.edit().putString("isSelectThursday", "false").commit();
            preferences_Repeat_Date.edit().putString(Thursday, "").commit();

            preferences_Repeat_Date.edit().putString("isSelectFirdayday", "false").commit();
            preferences_Repeat_Date.edit().putString(Friday, "").commit();

            preferences_Repeat_Date.edit().putString("isSelectStaturday", "false").commit();
            preferences_Repeat_Date.edit().putString(Saturday, "").commit();

            preferences_Repeat_Date.edit().putString("isSelectSunday", "false").commit();
            preferences_Repeat_Date.edit().putString(Sunday, "").commit();

            //获取之前儲存在系统中的选择的重复时间
            isSelectMonday = Boolean.valueOf(preferences_Repeat_Date.getString("isSelectMonday", "true"));
            // These reads run right after the reset, so each key now holds "false". Every flag
            // comes out false and the screen opens with no day marked; the "true" defaults only
            // apply to keys that were never written.
            isSelectTuesday = Boolean.valueOf(preferences_Repeat_Date.getString("isSelectSecondday", "true"));
            isSelectWednesday = Boolean.valueOf(preferences_Repeat_Date.getString("isSelectWensday", "true"));
            isSelectThursday = Boolean.valueOf(preferences_Repeat_Date.getString("isSelectThursday", "true"));
            isSelectFriday = Boolean.valueOf(preferences_Repeat_Date.getString("isSelectFirdayday", "true"));
            isSelectSaturday = Boolean.valueOf(preferences_Repeat_Date.getString("isSelectStaturday", "true"));
            isSelectSunday = Boolean.valueOf(preferences_Repeat_Date.getString("isSelectSunday", "true"));
        }


        // Views are bound only after the flags are loaded, because initView marks the buttons
        // from them.
        initView();

    }

    /**
     * Finds the seven buttons by id. Each one whose flag is true gets the marker on its right
     * side; the others have all four compound drawables cleared.
     */
    private void initView() {

        mMondayBtn = findViewById(R.id.monday_first_alarm_btn);
        mTuesdayBtn = findViewById(R.id.seconday_alarm_btn);
        mWednesdayBtn = findViewById(R.id.wednesday_alarm_btn);
        mThursdayBtn = findViewById(R.id.thurday_alarm_btn);
        mFridayBtn = findViewById(R.id.friday_alarm_btn);
        mSaturdayBtn = findViewById(R.id.staturday_alarm_btn);
        mSundayBtn = findViewById(R.id.sunday_alarm_btn);

        // setCompoundDrawables draws using the bounds already set on the drawable, so they are
        // fixed here to its minimum size. One drawable instance is shared by every selected
        // button.
        Drawable drawable = getResources().getDrawable(R.drawable.select_point);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Example: after the default-mode reset all flags are false, so every else branch runs and
        // no button shows the marker.
        if (isSelectMonday) {
            mMondayBtn.setCompoundDrawables(null, null, drawable, null);
        } else {
            mMondayBtn.setCompoundDrawables(null, null, null, null);
        }
        if (isSelectTuesday) {
            mTuesdayBtn.setCompoundDrawables(null, null, drawable, null);
        } else {
            mTuesdayBtn.setCompoundDrawables(null, null, null, null);
        }
        if (isSelectWednesday) {
            mWednesdayBtn.setCompoundDrawables(null, null, drawable, null);
        } else {
            mWednesdayBtn.setCompoundDrawables(null, null, null, null);
        }
        if (isSelectThursday) {
            mThursdayBtn.setCompoundDrawables(null, null, drawable, null);
        } else {
            mThursdayBtn.setCompoundDrawables(null, null, null, null);
        }
        if (isSelectFriday) {
            mFridayBtn.setCompoundDrawables(null, null, drawable, null);
        } else {
            mFridayBtn.setCompoundDrawables(null, null, null, null);
        }
        if (isSelectSaturday) {
            mSaturdayBtn.setCompoundDrawables(null, null, drawable, null);
        } else {
            mSaturdayBtn.setCompoundDrawables(null, null, null, null);
        }
        if (isSelectSunday) {
            mSundayBtn.setCompoundDrawables(null, null, drawable, null);
        } else {
            mSundayBtn.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Handles taps on the back control and the seven day buttons, matched by view id. A view with
     * any other id falls through the switch and changes nothing. A bounded marker is built on each
     * call for whichever button becomes selected.
     */
    public void onClick(View view) {
        Drawable drawable = getResources().getDrawable(R.drawable.select_point);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        switch (view.getId()) {
            // Closes the screen without a separate save step, because each toggle below has
            // already committed its change.
            case R.id.back_to_addalarmpage:
                finish();
                break;
            // The Monday toggle shows the pattern every day case follows. A selected day is
            // cleared: no drawable, flag false, "false" and an empty label stored. An unselected
            // day is marked: drawable set, flag true, "true" and its days label stored.
            case R.id.monday_first_alarm_btn:
                if (isSelectMonday) {
                    mMondayBtn.setCompoundDrawables(null, null, null, null);
                    isSelectMonday = false;
                    // Writes go to whichever file onCreate opened. Using the other reference here
                    // would dereference a null field.
                    if (isRequestFromModify) {
                        preferences_One_Record.edit().putString("isSelectMonday", "false").commit();
                        preferences_One_Record.edit().putString(Monday, "").commit();
                    } else {
                        preferences_Repeat_Date.edit().putString("isSelectMonday", "false").commit();
                        preferences_Repeat_Date.edit().putString(Monday, "").commit();
                    }

                } else {
                    mMondayBtn.setCompoundDrawables(null, null, drawable, null);
                    isSelectMonday = true;
                    if (isRequestFromModify) {
                        preferences_One_Record.edit().putString("isSelectMonday", "true").commit();
                        // Stores days[0], the localized Monday label. A reader of the day-name key
                        // sees that label for a selected day and an empty string for an unselected
                        // one.
                        preferences_One_Record.edit().putString(Monday, days[0]).commit();
                    } else {
                        preferences_Repeat_Date.edit().putString("isSelectMonday", "true").commit();
                        preferences_Repeat_Date.edit().putString(Monday, days[0]).commit();
                    }

                }
                break;
            // The stored key "isSelectSecondday", like the other day keys, must stay spelled this way
            // to match what earlier toggles wrote.
            case R.id.seconday_alarm_btn:
                // Tuesday uses the same toggle with days[1]. The flag key here is the one onCreate
                // reads for Tuesday, so a change on this screen shows up when it is reopened.
                if (isSelectTuesday) {
                    mTuesdayBtn.setCompoundDrawables(null, null, null, null);
                    isSelectTuesday = false;
                    if (isRequestFromModify) {
                        preferences_One_Record.edit().putString("isSelectSecondday", "false").commit();
                        preferences_One_Record.edit().putString(Tuesday, "").commit();
                    } else {
                        preferences_Repeat_Date.edit().putString("isSelectSecondday", "false").commit();
                        preferences_Repeat_Date.edit().putString(Tuesday, "").commit();
                    }
                } else {
                    mTuesdayBtn.setCompoundDrawables(null, null, drawable, null);
                    isSelectTuesday = true;
                    if (isRequestFromModify) {
                        preferences_One_Record.edit().putString("isSelectSecondday", "true").commit();
                        preferences_One_Record.edit().putString(Tuesday, days[1]).commit();
                    } else {
                        preferences_Repeat_Date.edit().putString("isSelectSecondday", "true").commit();
                        preferences_Repeat_Date.edit().putString(Tuesday, days[1]).commit();
                    }

                }
                break;
            // Wednesday's flag key is "isSelectWensday", paired with days[2]. It has to match
            // onCreate's read exactly, or the saved state and the displayed state drift apart.
            case R.id.wednesday_alarm_btn:
                if (isSelectWednesday) {
                    mWednesdayBtn.setCompoundDrawables(null, null, null, null);
                    isSelectWednesday = false;
                    if (isRequestFromModify) {
                        preferences_One_Record.edit().putString("isSelectWensday", "false").commit();
                        preferences_One_Record.edit().putString(Wednesday, "").commit();
                    } else {
                        preferences_Repeat_Date.edit().putString("isSelectWensday", "false").commit();
                        preferences_Repeat_Date.edit().putString(Wednesday, "").commit();
                    }
                } else {
                    mWednesdayBtn.setCompoundDrawables(null, null, drawable, null);
                    isSelectWednesday = true;
                    if (isRequestFromModify) {
                        preferences_One_Record.edit().putString("isSelectWensday", "true").commit();
                        preferences_One_Record.edit().putString(Wednesday, days[2]).commit();
                    } else {
                        preferences_Repeat_Date.edit().putString("isSelectWensday", "true").commit();
                        preferences_Repeat_Date.edit().putString(Wednesday, days[2]).commit();
                    }

                }
                break;
            // Thursday, index 3: the same clear-or-mark toggle, writing to whichever file the
            // current mode opened.
            case R.id.thurday_alarm_btn:
                if (isSelectThursday) {
                    mThursdayBtn.setCompoundDrawables(null, null, null, null);
                    isSelectThursday = false;
                    if (isRequestFromModify) {
                        preferences_One_Record.edit().putString("isSelectThursday", "false").commit();
                        preferences_One_Record.edit().putString(Thursday, "").commit();
                    } else {
                        preferences_Repeat_Date.edit().putString("isSelectThursday", "false").commit();
                        preferences_Repeat_Date.edit().putString(Thursday, "").commit();
                    }
                } else {
                    mThursdayBtn.setCompoundDrawables(null, null, drawable, null);
                    isSelectThursday = true;
                    if (isRequestFromModify) {
                        preferences_One_Record.edit().putString("isSelectThursday", "true").commit();
                        preferences_One_Record.edit().putString(Thursday, days[3]).commit();
                    } else {
                        preferences_Repeat_Date.edit().putString("isSelectThursday", "true").commit();
                        preferences_Repeat_Date.edit().putString(Thursday, days[3]).commit();
                    }

                }
                break;
            // Friday's flag key is "isSelectFirdayday", paired with days[4].
            case R.id.friday_alarm_btn:
                if (isSelectFriday) {
                    mFridayBtn.setCompoundDrawables(null, null, null, null);
                    isSelectFriday = false;
                    if (isRequestFromModify) {
                        preferences_One_Record.edit().putString("isSelectFirdayday", "false").commit();
                        preferences_One_Record.edit().putString(Friday, "").commit();
                    } else {
                        preferences_Repeat_Date.edit().putString("isSelectFirdayday", "false").commit();
                        preferences_Repeat_Date.edit().putString(Friday, "").commit();
                    }
                } else {
                    mFridayBtn.setCompoundDrawables(null, null, drawable, null);
                    isSelectFriday = true;
                    if (isRequestFromModify) {
                        preferences_One_Record.edit().putString("isSelectFirdayday", "true").commit();
                        preferences_One_Record.edit().putString(Friday, days[4]).commit();
                    } else {
                        preferences_Repeat_Date.edit().putString("isSelectFirdayday", "true").commit();
                        preferences_Repeat_Date.edit().putString(Friday, days[4]).commit();
                    }

                }
                break;
            // Saturday's flag key is "isSelectStaturday", paired with days[5].
            case R.id.staturday_alarm_btn:
                if (isSelectSaturday) {
                    mSaturdayBtn.setCompoundDrawables(null, null, null, null);
                    isSelectSaturday = false;
                    if (isRequestFromModify) {
                        preferences_One_Record.edit().putString("isSelectStaturday", "false").commit();
                        preferences_One_Record.edit().putString(Saturday, "").commit();
                    } else {
                        preferences_Repeat_Date.edit().putString("isSelectStaturday", "false").commit();
                        preferences_Repeat_Date.edit().putString(Saturday, "").commit();
                    }
                } else {
                    mSaturdayBtn.setCompoundDrawables(null, null, drawable, null);
                    isSelectSaturday = true;
                    if (isRequestFromModify) {
                        preferences_One_Record.edit().putString("isSelectStaturday", "true").commit();
                        preferences_One_Record.edit().putString(Saturday, days[5]).commit();
                    } else {
                        preferences_Repeat_Date.edit().putString("isSelectStaturday", "true").commit();
                        preferences_Repeat_Date.edit().putString(Saturday, days[5]).commit();
                    }

                }
                break;
            // Sunday uses days[6], the last of the indices 0 through 6 that these cases map in
            // weekday order.
            case R.id.sunday_alarm_btn:
                if (isSelectSunday) {
                    mSundayBtn.setCompoundDrawables(null, null, null, null);
                    isSelectSunday = false;
                    if (isRequestFromModify) {
                        preferences_One_Record.edit().putString("isSelectSunday", "false").commit();
                        preferences_One_Record.edit().putString(Sunday, "").commit();
                    } else {
                        preferences_Repeat_Date.edit().putString("isSelectSunday", "false").commit();
                        preferences_Repeat_Date.edit().putString(Sunday, "").commit();
                    }
                } else {
                    mSundayBtn.setCompoundDrawables(null, null, drawable, null);
                    isSelectSunday = true;
                    if (isRequestFromModify) {
                        preferences_One_Record.edit().putString("isSelectSunday", "true").commit();
                        // days[6] here comes from R.string.sunday, loaded in onCreate, not from
                        // the literal initializer.
                        preferences_One_Record.edit().putString(Sunday, days[6]).commit();
                    } else {
                        preferences_Repeat_Date.edit().putString("isSelectSunday", "true").commit();
                        preferences_Repeat_Date.edit().putString(Sunday, days[6]).commit();
                    }

                }
                break;
        }
    }
}
