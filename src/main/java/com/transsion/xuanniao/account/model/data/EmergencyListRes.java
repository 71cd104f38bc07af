package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class EmergencyListRes {
    public ArrayList<Emergency> emergencies;

    public static class Emergency implements Serializable {
        public String id;
        public String userName;
        public String phone;
        public String email;
    }
}
