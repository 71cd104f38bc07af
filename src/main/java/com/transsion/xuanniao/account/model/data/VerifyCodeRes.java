package com.transsion.xuanniao.account.model.data;

public class VerifyCodeRes {
}
