/*
 * Reply to the code check; isOk is kept as a string rather than a boolean.
 */
package com.raldenex.ryfitthermometer.dto.zheng.rsp;

/**
 * isOk 为 "1" 表示验证码正确
 */
public class CheckValidCodeRsp extends BaseRsp {
    private String isOk;

    public String getIsOk() {
        return isOk;
    }
}
