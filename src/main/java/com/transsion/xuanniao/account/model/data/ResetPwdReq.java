package com.transsion.xuanniao.account.model.data;

public class ResetPwdReq {
    public String email;
    public String phone;
    public String ticket;
    public String verificationCode;
    public String password;
    public String clientId;
}
