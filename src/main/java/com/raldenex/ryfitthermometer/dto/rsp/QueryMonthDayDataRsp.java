/*
 * Reply to the monthly query, adding the per-day entries that RecordQueryActivity passes straight
 * to its list adapter.
 */
package com.raldenex.ryfitthermometer.dto.rsp;

import com.raldenex.ryfitthermometer.dto.zheng.rsp.BaseRsp;
import java.util.List;

/**
 * 某月每一天的体温数据
 */
public class QueryMonthDayDataRsp extends BaseRsp {
    private List<QueryMonthDayData> dataList;

    public List<QueryMonthDayData> getDataList() {
        return dataList;
    }
}
