/*
 * Request body holding the session id and the month whose daily highs and lows are wanted;
 * RecordQueryActivity fills month with the current time formatted as yyyy-MM.
 */
package com.raldenex.ryfitthermometer.dto.req;

import com.raldenex.chronocloudprojectlibs.http.dto.AbstractReqDto;

/**
 * 查询某月每一天最高、最低体温的请求
 */
public class QueryMonthDayDataReq extends AbstractReqDto {
    private String sessionId;
    private String month;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
