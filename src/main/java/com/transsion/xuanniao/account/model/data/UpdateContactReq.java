package com.transsion.xuanniao.account.model.data;

public class UpdateContactReq {
    public String id;
    public String userName;
    public String email;
    public String phone;
}
