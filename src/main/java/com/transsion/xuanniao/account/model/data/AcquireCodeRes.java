package com.transsion.xuanniao.account.model.data;

public class AcquireCodeRes {
    public String ticket;

    public String getTicket() {
        return ticket;
    }
}
