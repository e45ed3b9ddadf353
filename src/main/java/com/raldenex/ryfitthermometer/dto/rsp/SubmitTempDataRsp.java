package com.raldenex.ryfitthermometer.dto.rsp;

import com.raldenex.ryfitthermometer.dto.zheng.rsp.BaseRsp;

/**
 * 体温提交接口返回数据
 */
public class SubmitTempDataRsp extends BaseRsp {
}
