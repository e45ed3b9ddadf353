package com.raldenex.ryfitthermometer.dto.zheng.rsp;

/**
 * 修改昵称和头像返回数据
 */
public class UpdateMemBaseInfoRsp extends BaseRsp {
}
