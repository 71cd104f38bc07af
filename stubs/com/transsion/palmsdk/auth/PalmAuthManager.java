// Stand-in for the account SDK's PalmAuthManager (com.transsion.palmsdk): the pending auth requests by id.
package com.transsion.palmsdk.auth;

import android.content.Context;

import com.transsion.palmsdk.data.PalmAuthRequest;

import java.util.HashMap;
import java.util.Map;

public class PalmAuthManager {
    public final Map<String, PalmAuthRequest> requests = new HashMap<>();

    public static PalmAuthManager getInstance(Context context) {
        return Holder.INSTANCE;
    }

    public PalmAuthRequest getAuthRequest(String authRequestId) {
        return requests.get(authRequestId);
    }

    public static class Holder {
        public static final PalmAuthManager INSTANCE = new PalmAuthManager();
    }
}
