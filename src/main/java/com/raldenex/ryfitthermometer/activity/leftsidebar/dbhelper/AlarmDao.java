/*
 * Reads and writes alarm rows in the medican table of reminder.db through AlarmDBHelper. Every
 * method opens the database with getWritableDatabase and stores it in the shared myReminderDB
 * field; insert, the updates and delete close it afterwards, while the two queries close only
 * their cursor. Repeat text is stored with two leading spaces, so readers test it with contains
 * rather than equality, and a repeat containing 无 marks a one-time alarm. A lookup by rowid that
 * does not find exactly one row returns a bean flagged with the HAS_BEEN_DELETED tips value.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldenex.ryfitthermometer.activity.leftsidebar.bean.AlarmBean;

import java.util.ArrayList;
import java.util.List;

public class AlarmDao {

    private Context mContext;

    private SQLiteDatabase myReminderDB;
    AlarmDBHelper dbHelper;

    /**
     * Sentinel tips value; AlarmReceiver declares the same text and compares against it, so the
     * two must stay equal.
     */
    private final String has_delete = "HAS_BEEN_DELETED";

    public AlarmDao(Context mContext) {
        super();
        this.mContext = mContext;
        dbHelper = new AlarmDBHelper(mContext, "reminder.db", null, 1);
    }

    // 查询出全部的闹钟信息
    public List<AlarmBean> queryAllAlarm() {
        // One bean is built per row in cursor order; noticeRingName is not selected, so these
        // beans carry a null ring name.
        List<AlarmBean> list = new ArrayList<AlarmBean>();

        myReminderDB = dbHelper.getWritableDatabase();
        // rowid is aliased to itself so that getColumnIndex("rowid") finds it in the result.
        Cursor cursor = myReminderDB.query("medican", new String[]{
                        "rowid AS rowid", "noticeTime", "noticeRepeat", "noticeTips",
                        "isAlarm"}, null, null, null, null,
                null);

        while (cursor.moveToNext()) {
            AlarmBean alarmBean = new AlarmBean();
            alarmBean.setId(cursor.getInt(cursor.getColumnIndex("rowid")));
            alarmBean.setNoticeTime(cursor.getString(cursor.getColumnIndex("noticeTime")));
            // Any repeat containing 无 is cut down to exactly 无, which drops the two-space prefix
            // added by insert; every other repeat keeps its prefix.
            if (cursor.getString(cursor.getColumnIndex("noticeRepeat"))
                    .contains("无")) {
                alarmBean.setNoticeRepeat("无");
            } else {
                alarmBean.setNoticeRepeat(cursor.getString(cursor
                        .getColumnIndex("noticeRepeat")));
            }
            alarmBean.setNoticeTips(cursor.getString(cursor.getColumnIndex("noticeTips")));
            alarmBean.setIsAlarm(cursor.getString(cursor.getColumnIndex("isAlarm")));
            list.add(alarmBean);
        }
        cursor.close();

        return list;
    }

    /**
     * 数据库中添加一条闹钟
     *
     * @param noticeTime   添加闹钟的 时间
     * @param noticeRepeat 添加闹钟的 星期
     * @param noticeTips   添加闹钟的 提示语
     * @param noticeRingName  添加闹钟的 铃声名称
     * @param isAlarm      标识此闹钟是否被打开,boolean + ""
     * @return long        插入数据的行ID
     */
    public long insert(String noticeTime, String noticeRepeat,
                       String noticeTips, String noticeRingName, String isAlarm) {
        // A local helper with the same file name and version is built here, and it hides the field
        // for the rest of this method.
        AlarmDBHelper dbHelper = new AlarmDBHelper(mContext, "reminder.db", null, 1);
        myReminderDB = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("noticeTime", noticeTime);
        // Two spaces go in front of every stored repeat; queryAllAlarm removes them only for 无
        // values.
        values.put("noticeRepeat", "  " + noticeRepeat);
        values.put("noticeTips", noticeTips);
        values.put("noticeRingName", noticeRingName);
        values.put("isAlarm", isAlarm);

        // SQLiteDatabase.insert returns the new rowid, or -1 if the insert fails.
        long id = myReminderDB.insert("medican", null, values);

        myReminderDB.close();

        return id;
    }

    // 查询match_rowid的时间表
    public AlarmBean queryOneAlarmByID(int match_rowid) {
        AlarmBean alarmBean = new AlarmBean();

        myReminderDB = dbHelper.getWritableDatabase();

        Cursor cursor = myReminderDB.query("medican", new String[]{
                        "noticeTime", "noticeRepeat", "noticeTips", "noticeRingName",
                        "isAlarm"}, "rowid=?",
                new String[]{match_rowid + ""}, null, null, null);

        // Fields are copied only when exactly one row matches; with zero rows every field stays
        // null except tips, which becomes the sentinel.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            alarmBean.setNoticeTime(cursor.getString(cursor.getColumnIndex("noticeTime")));
            // Unlike queryAllAlarm, this keeps the raw stored repeat, two-space prefix included.
            alarmBean.setNoticeRepeat(cursor.getString(cursor.getColumnIndex("noticeRepeat")));
            alarmBean.setNoticeTips(cursor.getString(cursor.getColumnIndex("noticeTips")));
            alarmBean.setNoticeRingName(cursor.getString(cursor.getColumnIndex("noticeRingName")));
            alarmBean.setIsAlarm(cursor.getString(cursor.getColumnIndex("isAlarm")));
        } else {
            alarmBean.setNoticeTips(has_delete);
        }
        cursor.close();
        return alarmBean;
    }

    /**
     * The where clause tests the id column with the given value, not rowid as the queries and
     * delete do; isAlarm is left unchanged.
     */
    public void updateOneAlarmByID(int rowid, String noticeTime,
                                   String noticeRepeat, String noticeTips, String noticeRingName) {
        myReminderDB = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("noticeTime", noticeTime);
        values.put("noticeRepeat", "  " + noticeRepeat);
        values.put("noticeTips", noticeTips);
        values.put("noticeRingName", noticeRingName);

        myReminderDB.update("medican", values, "id=?",
                new String[]{rowid + ""});

        myReminderDB.close();
    }

    public void updateOneAlarmRowID(int rowid) {
        myReminderDB = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Writes the given value into rowid for the row whose id column equals that same value.
        values.put("rowid", rowid);

        myReminderDB.update("medican", values, "id=?",
                new String[]{rowid + ""});

        myReminderDB.close();
    }

    public void updateOneAlarmStateWithRowID(int rowid, String isAlarm) {
        myReminderDB = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        // TakeMedicineActivity passes the text "true" or "false" here.
        values.put("isAlarm", isAlarm);

        myReminderDB.update("medican", values, "id=?",
                new String[]{rowid + ""});

        myReminderDB.close();
    }

    public void deleteOneAlarmByID(int rowid) {
        myReminderDB = dbHelper.getWritableDatabase();
        // Once the row is deleted, queryOneAlarmByID returns the sentinel bean, and AlarmReceiver
        // then neither reschedules nor launches anything.
        myReminderDB.delete("medican", "rowid=?", new String[]{rowid + ""});
        myReminderDB.close();
    }

}
