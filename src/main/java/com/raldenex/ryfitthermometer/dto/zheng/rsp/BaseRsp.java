/*
 * Base class of every reply here; only result has a getter, and msg is not exposed.
 */
package com.raldenex.ryfitthermometer.dto.zheng.rsp;

/**
 * 接口返回数据：result 为 "1" 表示成功，否则 msg 为错误信息
 */
public class BaseRsp {
    private String result;
    private String msg;

    public String getResult() {
        return result;
    }
}
