package com.transsion.xuanniao.account.model.data;

public class AcquireCodeReq {
    public String sceneCode;
    public String clientId;
    public String captchaCode;
    public String captchaTicket;
    public String phone;
    public String email;
    public String googleHashCode;

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCaptchaCode(String captchaCode) {
        this.captchaCode = captchaCode;
    }

    public void setCaptchaTicket(String captchaTicket) {
        this.captchaTicket = captchaTicket;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGoogleHashCode(String googleHashCode) {
        this.googleHashCode = googleHashCode;
    }
}
