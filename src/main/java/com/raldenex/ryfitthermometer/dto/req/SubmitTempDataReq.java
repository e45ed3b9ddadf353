/*
 * Holds the fields of a temperature-submission request as strings, on top of whatever
 * AbstractReqDto supplies. Only getSign derives its value; the other accessors read and write
 * their fields directly.
 */
package com.raldenex.ryfitthermometer.dto.req;

import com.raldenex.chronocloudprojectlibs.http.dto.AbstractReqDto;
import com.raldenex.chronocloudprojectlibs.util.MUtils;

/**
 *
 * 体温提交接口请求数据
 *
 */
public class SubmitTempDataReq extends AbstractReqDto {
    private String sessionId;
    private String checkTime;//检查时间
    private String tempflag;//模式
    private String temperature;//温度
    private String dfrom;//温度测量来源
    private String remark;//备注
    private String sign;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getTempflag() {
        return tempflag;
    }

    public void setTempflag(String tempflag) {
        this.tempflag = tempflag;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getDfrom() {
        return dfrom;
    }

    public void setDfrom(String dfrom) {
        this.dfrom = dfrom;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Rebuilt on every call: the current epoch milliseconds, as a decimal string, go to
     * MUtils.getDate with the pattern yyyyMMddHHmmss. String.valueOf turns that result into text,
     * and sessionId is appended, so a null sessionId adds the text null.
     */
    public String getSign() {
        return String.valueOf(MUtils.getDate(String.valueOf(System.currentTimeMillis()),"yyyyMMddHHmmss"))
                +sessionId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
