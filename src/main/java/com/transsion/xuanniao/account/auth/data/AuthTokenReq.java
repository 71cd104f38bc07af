package com.transsion.xuanniao.account.auth.data;

public class AuthTokenReq {
    public String clientId;
    public String redirectUri;
    public String scope;
    public String code;
    public String grantType;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }
}
