// Stand-in for the device maker's server environment switch (tech.palm.lib).
package tech.palm.lib.net;

public class BaseModeApp {
    public static int MODE;
}
