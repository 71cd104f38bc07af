// Stand-in for the global load-balancing SDK (com.transsion.gslb): the url stays as it is.
package com.transsion.gslb;

public class GslbSdk {

    public static String getDomain(String url, boolean flag) {
        return url;
    }
}
