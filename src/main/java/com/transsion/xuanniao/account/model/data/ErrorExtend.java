package com.transsion.xuanniao.account.model.data;

public class ErrorExtend {
    public long currentTime;
    public boolean needCaptcha;
    public long endTime;

    public Long getEndTime() {
        return endTime;
    }
}
