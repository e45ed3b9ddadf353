/*
 * One point on the temperature chart, holding a numeric temperature and its time label; both
 * fields have setters, so callers can build points themselves.
 */
package com.raldenex.ryfitthermometer.dto.rsp;

/**
 * 折线图上的一个点
 */
public class QueryData {
    private double temperature;
    private String time;

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
