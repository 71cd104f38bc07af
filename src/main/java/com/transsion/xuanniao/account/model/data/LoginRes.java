package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginRes implements Serializable {
    public SdkToken token;
    public AccountRes account;
    public ArrayList<AuthorizeThird> loginedThird;

    public ArrayList<AuthorizeThird> getLoginedThird() {
        return loginedThird;
    }

    public static class SdkToken implements Serializable {
        public String accessToken;
        public String refreshToken;
        public String eventType;
    }

    public static class AuthorizeThird implements Serializable {
        public String displayName;
    }
}
