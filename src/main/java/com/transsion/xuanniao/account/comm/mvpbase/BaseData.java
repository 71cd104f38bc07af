package com.transsion.xuanniao.account.comm.mvpbase;

import com.transsion.xuanniao.account.model.data.ErrorExtend;

public class BaseData<T> {
    public int code;
    public String message;
    public ErrorExtend errorExtend;
}
