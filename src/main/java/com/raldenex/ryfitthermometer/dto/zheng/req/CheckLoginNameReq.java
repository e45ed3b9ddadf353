/*
 * Request body carrying only the account name whose registration status is being checked.
 */
package com.raldenex.ryfitthermometer.dto.zheng.req;

import com.raldenex.chronocloudprojectlibs.http.dto.AbstractReqDto;

/**
 * 检查账号是否已注册
 */
public class CheckLoginNameReq extends AbstractReqDto {
    private String loginName;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
