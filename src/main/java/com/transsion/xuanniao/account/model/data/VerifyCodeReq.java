package com.transsion.xuanniao.account.model.data;

public class VerifyCodeReq {
    public String sceneCode;
    public String clientId;
    public String verifyId;
    public String phone;
    public String email;
    public String ticket;
    public String verificationCode;

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setVerifyId(String verifyId) {
        this.verifyId = verifyId;
    }

    public String getVerifyId() {
        return verifyId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
