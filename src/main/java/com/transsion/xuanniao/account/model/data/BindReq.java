package com.transsion.xuanniao.account.model.data;

public class BindReq {
    public String phone;
    public String email;
    public String verificationCode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
