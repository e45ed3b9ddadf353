/*
 * Update-check reply; besides the flag it holds the offered version and the download address, all
 * kept as strings.
 */
package com.raldenex.ryfitthermometer.dto.zheng.rsp;

/**
 * isUPdate 为 "1" 表示有新版本
 */
public class UpdateAppRsp extends BaseRsp {
    private String isUPdate;
    private String appVer;
    private String updateUrl;

    public String getIsUPdate() {
        return isUPdate;
    }

    public String getAppVer() {
        return appVer;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
