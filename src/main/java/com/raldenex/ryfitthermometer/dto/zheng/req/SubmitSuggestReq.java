/*
 * Request body for feedback, holding the session id that identifies the user and the free-text
 * content.
 */
package com.raldenex.ryfitthermometer.dto.zheng.req;

import com.raldenex.chronocloudprojectlibs.http.dto.AbstractReqDto;

/**
 * 问题反馈
 */
public class SubmitSuggestReq extends AbstractReqDto {
    private String sessionId;
    private String content;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
