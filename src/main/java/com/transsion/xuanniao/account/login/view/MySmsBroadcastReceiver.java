/*
 * Handles the Play services SMS Retriever broadcast. On a success status it takes the first run of
 * digits in the message as the verification code and posts it as an SmsCodeEvent on the default
 * EventBus. Any other status is logged and nothing else happens.
 */
package com.transsion.xuanniao.account.login.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.transsion.xuanniao.account.model.data.SmsCodeEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class MySmsBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())){
            Bundle bundle = intent.getExtras();
            Status status = (Status) bundle.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
            Log.d("com.palm.id.log", "MySmsBroadcastReceiver onReceive status = " + status);
            // Only CommonStatusCodes.SUCCESS is handled, and any other status code leaves the
            // switch without doing anything.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    String sms = (String) bundle.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                    // 正则表达式匹配数字
                    Pattern p = Pattern.compile("\\d+");
                    Matcher m = p.matcher(sms);
                    // Only the first group of digits is used. For example "Code 4821, valid 5 min"
                    // posts 4821, and a message with no digits posts nothing.
                    if (m.find()) {
                        String code = m.group();
                        EventBus.getDefault().post(new SmsCodeEvent(code));
                    }

                    break;

            }
        }
    }
}
