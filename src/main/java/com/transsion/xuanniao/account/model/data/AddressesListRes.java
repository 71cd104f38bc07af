package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressesListRes {
    public ArrayList<Address> addresses;

    public static class Address implements Serializable {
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
}
