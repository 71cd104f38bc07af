package com.transsion.xuanniao.account.model.data;

public class AddContactReq {
    public String userName;
    public String email;
    public String phone;
}
