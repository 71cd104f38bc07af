package com.transsion.xuanniao.account.model.data;

public class OptionItem {
    public String optionName;
    public int optionType;
}
