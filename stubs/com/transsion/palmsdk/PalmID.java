// Stand-in for the account SDK's PalmID (com.transsion.palmsdk): the auth parameters the host app passed, if any.
package com.transsion.palmsdk;

import android.content.Context;

public class PalmID {
    public PalmAuthParam authParam;

    public static PalmID instance(Context context) {
        return Holder.INSTANCE;
    }

    public PalmAuthParam getAuthParam() {
        return authParam;
    }

    public static class Holder {
        public static final PalmID INSTANCE = new PalmID();
    }

    public interface IPalmApiListener<T> {
        void onSuccess(T result);

        void onFailure(int code, String message);
    }
}
