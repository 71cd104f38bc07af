package com.transsion.xuanniao.account.model.data;

public class AvatarRes {
    public String uploadUrl;
    public String avatarUrl;
}
