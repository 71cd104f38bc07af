/*
 * Serializable carrier for a single SMS verification code string.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class SmsCodeEvent implements Serializable {
    public String code;

    public SmsCodeEvent(String code) {
        this.code = code;
    }
}
