package com.transsion.xuanniao.account.model.data;

public class CaptchaRes {
    public String captchaTicket;
    public String captchaCode;
    public String captchaBase64;

    public String getCaptchaTicket() {
        return captchaTicket;
    }

    public String getCaptchaCode() {
        return captchaCode;
    }

    public String getCaptchaBase64() {
        return captchaBase64;
    }
}
