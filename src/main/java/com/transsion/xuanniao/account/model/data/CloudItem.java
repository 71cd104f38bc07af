package com.transsion.xuanniao.account.model.data;

public class CloudItem {
    public int category;
    public int resId;
    public boolean select;
}
