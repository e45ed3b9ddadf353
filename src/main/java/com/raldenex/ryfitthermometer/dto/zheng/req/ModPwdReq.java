/*
 * Request body for a password change, holding the stored session id and the old and new passwords,
 * which ModPwdActivity encodes with LoginUtil.encodePwd before setting them.
 */
package com.raldenex.ryfitthermometer.dto.zheng.req;

import com.raldenex.chronocloudprojectlibs.http.dto.AbstractReqDto;

/**
 * 修改密码（均为加密后的密码）
 */
public class ModPwdReq extends AbstractReqDto {
    private String sessionId;
    private String oldPwd;
    private String newPwd;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getOldPwd() {
        return oldPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }
}
