package com.transsion.xuanniao.account.model.data;

public class ApplyTokenReq {
    public String pkgName;
    public String sign;
    public String deviceId;
    public long applyTime;

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }
}
