// Stand-in for the device maker's server hosts (tech.palm.lib): the base URL comes from the system property xn.account.host.
package tech.palm.lib.net;

public class UrlHost {

    public static String getAccountHost() {
        return System.getProperty("xn.account.host");
    }

    public static String getH5LoginHost() {
        return System.getProperty("xn.account.host");
    }
}
