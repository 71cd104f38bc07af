package com.transsion.xuanniao.account.model.data;

public class ApplyTokenRes {
    public String token;

    public String getToken() {
        return token;
    }
}
