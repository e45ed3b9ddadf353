/*
 * Request body for the update check, carrying only the session id.
 */
package com.raldenex.ryfitthermometer.dto.zheng.req;

import com.raldenex.chronocloudprojectlibs.http.dto.AbstractReqDto;

/**
 * 检查软件更新
 */
public class UpdateAppReq extends AbstractReqDto {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
