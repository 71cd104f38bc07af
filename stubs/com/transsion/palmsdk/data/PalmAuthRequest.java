// Stand-in for the account SDK's PalmAuthRequest (com.transsion.palmsdk): keeps the result, error or cancel for the host to read.
package com.transsion.palmsdk.data;

import android.os.Bundle;

import com.transsion.palmsdk.PalmAuthParam;

public class PalmAuthRequest {
    public final String authRequestId;
    public final PalmAuthParam authParam;
    public Bundle result;
    public int errorCode;
    public String errorMessage;
    public boolean cancelled;

    public PalmAuthRequest(String authRequestId, PalmAuthParam authParam) {
        this.authRequestId = authRequestId;
        this.authParam = authParam;
    }

    public PalmAuthParam getAuthParam() {
        return authParam;
    }

    public String getAuthRequestId() {
        return authRequestId;
    }

    public void setResult(Bundle result) {
        this.result = result;
    }

    public void setException(int code, String message) {
        errorCode = code;
        errorMessage = message;
    }

    public void onCancel() {
        cancelled = true;
    }
}
