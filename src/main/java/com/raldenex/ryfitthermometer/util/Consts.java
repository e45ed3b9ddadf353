/*
 * Central list of the intent action strings that the app's Javadoc describes as broadcasts,
 * covering temperature readings, device scanning, language change, user and login events, alarms
 * and closing the service. A sender and a receiver match only when they use the same constant,
 * because action matching is an exact string comparison. Nothing here holds state or logic.
 */
package com.raldenex.ryfitthermometer.util;

/**
 * All members are compile-time constants, so they are read statically and never through an
 * instance.
 */
public class Consts {

	/**
	 * 体温值
	 */
	public static final String ACTION_TEMPERATURE = "com.raldenex.ryfitthermometer.TemperatureBroadCast";

	/**
	 * 绑定设备搜索设备
	 */
	public static final String ACTION_SCANNING = "com.raldenex.ryfitthermometer.ScanninCast";

	/**
	 * 语言广播
	 */
	public static final String ACTION_LANGUAGE = "com.raldenex.ryfitthermometer.languageBroadCast";

	/**
	 * 添加用户成功广播
	 */
	public static final String ACTION_Add_USER = "com.raldenex.ryfitthermometer.addUserBroadCast";

	/**
	 * 日期集合广播
	 */
	public static final String ACTION_DATE_LIST = "com.raldenex.ryfitthermometer.datelistBroadCast";

	/**
	 * 最高体温集合广播
	 */
	public static final String ACTION_MOST_TEMPERATURE = "com.raldenex.ryfitthermometer.mostTemperatureBroadCast";

	/**
	 * 当前地理位置体温
	 */
	public static final String ACTION_LOCATION_TEMPERATURE = "com.raldenex.ryfitthermometer.locationTemperatureBroadCast";

	/**
	 * 远程体温广播
	 */
	public static final String ACTION_REMOTE_TEMPERATURE = "com.raldenex.ryfitthermometer.remoteTemperatureBroadCast";
	
	/**
	 * 自动登录远程体温广播
	 */
	public static final String ACTION_AUTO_LOGIN_TEMPERATURE = "com.raldenex.ryfitthermometer.autoLoginTemperatureBroadCast";
	
	/**
	 * 退出登录远程体温广播
	 */
	public static final String ACTION_EXIT_LOGIN_TEMPERATURE = "com.raldenex.ryfitthermometer.exitLoginTemperatureBroadCast";
	
	/**
	 * 报警体温广播
	 */
	public static final String ACTION_ALARM_TEMP = "com.raldenex.ryfitthermometer.alarmTempBroadCast";

	/**
	 * 手动报警广播
	 */
	public static final String ACTION_HAND_ALARM_TEMPERATURE = "com.raldenex.ryfitthermometer.handAlarmTemperatureBroadCast";
	
	/**
	 * 关闭服务
	 */
	public static final String ACTION_CLOSE_SERVICE = "com.raldenex.ryfitthermometer.service.closeservice";
}
