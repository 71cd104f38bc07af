/*
 * Plain serializable record of a login: its type and two timestamps.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class LoginRecRes implements Serializable {
    public long lastVerifyTime;
    public long loginTime;
    public String loginType;
}
