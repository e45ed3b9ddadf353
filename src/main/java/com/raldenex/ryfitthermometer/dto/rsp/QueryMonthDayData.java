/*
 * Plain holder for one day of a month query: a member id, the low and high temperatures and the
 * day's check time. All four are kept as strings and are neither parsed nor checked.
 */
package com.raldenex.ryfitthermometer.dto.rsp;

/**
 *
 * 根据月查询每一天的数据
 *
 */
public class QueryMonthDayData {
	private String memId;
	private String lowTp;
	private String highTp;
	private String dayCheckTime;
	public String getMemId() {
		return memId;
	}
	public void setMemId(String memId) {
		this.memId = memId;
	}
	public String getLowTp() {
		return lowTp;
	}
	public void setLowTp(String lowTp) {
		this.lowTp = lowTp;
	}
	public String getHighTp() {
		return highTp;
	}
	public void setHighTp(String highTp) {
		this.highTp = highTp;
	}
	public String getDayCheckTime() {
		return dayCheckTime;
	}
	public void setDayCheckTime(String dayCheckTime) {
		this.dayCheckTime = dayCheckTime;
	}
	
	
}
