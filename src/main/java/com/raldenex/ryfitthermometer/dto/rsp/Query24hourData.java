/*
 * One hour's entry in the 24-hour reply, holding the hour label and its average temperature as
 * read-only strings.
 */
package com.raldenex.ryfitthermometer.dto.rsp;

/**
 * 某一小时的平均体温，无数据时为空字符串
 */
public class Query24hourData {
    private String hour;
    private String avgTemperature;

    public String getHour() {
        return hour;
    }

    public String getAvgTemperature() {
        return avgTemperature;
    }
}
