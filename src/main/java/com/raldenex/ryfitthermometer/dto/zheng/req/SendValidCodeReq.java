/*
 * Request for sending a validation code to a login name, with validType choosing the kind of code.
 */
package com.raldenex.ryfitthermometer.dto.zheng.req;

import com.raldenex.chronocloudprojectlibs.http.dto.AbstractReqDto;

public class SendValidCodeReq extends AbstractReqDto {
    private String loginName;
    private String validType;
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
    /**
     * Joins loginName, validType and getReqTime() with no separator; under Java string
     * concatenation a null field becomes the text null.
     */
    public String getSign() {
        return loginName+validType+getReqTime();
    }
    public void setSign(String sign) {
        this.sign = sign;
    }
    
}
