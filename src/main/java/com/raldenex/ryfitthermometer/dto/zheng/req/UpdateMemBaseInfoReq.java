/*
 * Request body for a profile change: the session id, the display name in cname and the avatar path
 * in photopath. These match the cName and photopath fields that LoginRsp returns.
 */
package com.raldenex.ryfitthermometer.dto.zheng.req;

import com.raldenex.chronocloudprojectlibs.http.dto.AbstractReqDto;

/**
 * 修改昵称和头像
 */
public class UpdateMemBaseInfoReq extends AbstractReqDto {
    private String sessionId;
    private String cname;
    private String photopath;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getPhotopath() {
        return photopath;
    }

    public void setPhotopath(String photopath) {
        this.photopath = photopath;
    }
}
