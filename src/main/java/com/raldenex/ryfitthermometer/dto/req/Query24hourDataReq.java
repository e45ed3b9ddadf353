/*
 * Request body holding the session id and the day whose hourly temperatures are wanted.
 */
package com.raldenex.ryfitthermometer.dto.req;

import com.raldenex.chronocloudprojectlibs.http.dto.AbstractReqDto;

/**
 * 查询某一天 24 小时体温的请求
 */
public class Query24hourDataReq extends AbstractReqDto {
    private String sessionId;
    private String date;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
