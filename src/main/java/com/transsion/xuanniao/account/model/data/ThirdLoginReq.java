package com.transsion.xuanniao.account.model.data;

public class ThirdLoginReq {
    public String token;

    public void setToken(String token) {
        this.token = token;
    }
}
