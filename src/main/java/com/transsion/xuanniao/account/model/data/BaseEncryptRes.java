package com.transsion.xuanniao.account.model.data;

public class BaseEncryptRes {
    public String verifyId;
}
