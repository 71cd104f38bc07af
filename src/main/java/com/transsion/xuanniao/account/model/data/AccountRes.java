package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class AccountRes implements Serializable {
    public String avatarUrl;
    public String base64Avatar;
    public String birthday;
    public String countryCode;
    public String countryName;
    public String email;
    public String fullName;
    public String nickname;
    public String openId;
    public String phone;
    public String signature;
    public String state;
    public String username;
    public String xuanniaoId;
    public boolean existPassword;
    public boolean haveAddress;
    public int usernameModifyRemainTimes;
    public int gender = -1;

    public Integer getGender() {
        return gender;
    }
}
