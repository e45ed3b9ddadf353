/*
 * Reply to the 24-hour query, adding the list of hourly entries to the result fields of BaseRsp.
 */
package com.raldenex.ryfitthermometer.dto.rsp;

import com.raldenex.ryfitthermometer.dto.zheng.rsp.BaseRsp;
import java.util.List;

/**
 * 24 小时体温数据，按小时 00~23 排列
 */
public class Query24hourDataRsp extends BaseRsp {
    private List<Query24hourData> dataList;

    public List<Query24hourData> getDataList() {
        return dataList;
    }
}
