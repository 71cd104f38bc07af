package com.transsion.xuanniao.account.model.data;

import java.util.ArrayList;

public class TripartiteListRes {
    public ArrayList<Tripartite> tripartite;

    public static class Tripartite {
        public int thirdType;
    }
}
