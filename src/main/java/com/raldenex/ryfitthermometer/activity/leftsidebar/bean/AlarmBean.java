/*
 * Plain holder for one alarm row, filled by AlarmDao and read by the list screen and the alarm
 * receiver. isAlarm holds the on state as the text "true" or "false", and noticeTips doubles as a
 * marker that is set to HAS_BEEN_DELETED when a lookup by rowid finds no single matching row.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar.bean;

public class AlarmBean {

    /**
     * SQLite rowid of the row; it stays 0 when the bean comes from queryOneAlarmByID, which does
     * not set it.
     */
    private int id;

    /**
     * Hour and minute as text; AlarmReceiver splits it on the colon and parses both parts as
     * integers.
     */
    private String noticeTime;

    // 添加闹钟的 星期
    private String noticeRepeat;

    // 添加闹钟的 提示语
    private String noticeTips;

    // 用于标记闹钟是否打开了
    private String isAlarm;

    // 用于标记闹钟的声音
    private String noticeRingName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNoticeRepeat() {
        return noticeRepeat;
    }

    public void setNoticeRepeat(String noticeRepeat) {
        this.noticeRepeat = noticeRepeat;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    public String getNoticeTips() {
        return noticeTips;
    }

    public void setNoticeTips(String noticeTips) {
        this.noticeTips = noticeTips;
    }

    public String getIsAlarm() {
        return isAlarm;
    }

    public void setIsAlarm(String isAlarm) {
        this.isAlarm = isAlarm;
    }

    public String getNoticeRingName() {
        return noticeRingName;
    }

    public void setNoticeRingName(String noticeRingName) {
        this.noticeRingName = noticeRingName;
    }

}
