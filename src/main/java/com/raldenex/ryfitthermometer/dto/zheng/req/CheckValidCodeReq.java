/*
 * Request for checking a validation code: the login name, the validation type and the code the
 * user entered, plus the sign derived from them.
 */
package com.raldenex.ryfitthermometer.dto.zheng.req;

import com.raldenex.chronocloudprojectlibs.http.dto.AbstractReqDto;

public class CheckValidCodeReq extends AbstractReqDto {

    private String loginName;
    private String validType;
    private String validCode;
    private String sign;
    public String getLoginName() {
        return loginName;
    }
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
    public String getValidType() {
        return validType;
    }
    public void setValidType(String validType) {
        this.validType = validType;
    }
    public String getValidCode() {
        return validCode;
    }
    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }
    /**
     * Joins loginName, validCode and the inherited getReqTime() with no separator, so "abc" and
     * "1234" give "abc1234" followed by the request time. validType takes no part in it.
     */
    public String getSign() {
        return loginName+validCode+getReqTime();
    }
    public void setSign(String sign) {
        this.sign = sign;
    }

}
