package com.transsion.xuanniao.account.model.data;

public class LoginCaptchaReq {
    public String captchaCode;
    public String captchaTicket;
    public int extraInfo;
    public String phone;
    public String email;
    public String username;
    public String password;
    public String clientId;
}
