/*
 * Login reply holding the session id that later requests send, plus the user id, display name and
 * avatar path. Only the name and the avatar path have setters, so they are the only fields that
 * can change after parsing.
 */
package com.raldenex.ryfitthermometer.dto.zheng.rsp;

/**
 * 登录返回数据
 */
public class LoginRsp extends BaseRsp {
    private String sessionId;
    private String userId;
    private String cName;
    private String photopath;

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getPhotopath() {
        return photopath;
    }

    public void setPhotopath(String photopath) {
        this.photopath = photopath;
    }
}
