/*
 * Reply to the account-name check; isHas is kept as a string rather than a boolean.
 */
package com.raldenex.ryfitthermometer.dto.zheng.rsp;

/**
 * isHas 为 "1" 表示账号已存在
 */
public class CheckLoginNameRsp extends BaseRsp {
    private String isHas;

    public String getIsHas() {
        return isHas;
    }
}
