package com.transsion.xuanniao.account.model.data;

public class Config {
    public String token;
    public String refreshToken;
    public boolean isKeyUploaded;
}
