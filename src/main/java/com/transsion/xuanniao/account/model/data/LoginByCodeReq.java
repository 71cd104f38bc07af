package com.transsion.xuanniao.account.model.data;

public class LoginByCodeReq {
    public int extraInfo;
    public String phone;
    public String email;
    public String verificationCode;
    public String clientId;

    public void setExtraInfo(int extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
