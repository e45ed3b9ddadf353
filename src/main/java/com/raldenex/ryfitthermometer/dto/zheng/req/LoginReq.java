/*
 * Request body holding an account name and an encoded password. It is used both for login and by
 * NewPwdactivity for registration, so a change here affects both requests.
 */
package com.raldenex.ryfitthermometer.dto.zheng.req;

import com.raldenex.chronocloudprojectlibs.http.dto.AbstractReqDto;

/**
 * 登录（注册同样使用账号和加密后的密码）
 */
public class LoginReq extends AbstractReqDto {
    private String loginName;
    private String loginPwd;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }
}
