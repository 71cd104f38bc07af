package com.transsion.xuanniao.account.model.data;

public class AddAddressReq {
    public String id;
    public String userName;
    public String label;
    public String address;
    public String phone;
    public String country;
    public String countryCode;
    public String province;
    public String district;
    public String postalCode;
    public boolean defaultFlag;
}
