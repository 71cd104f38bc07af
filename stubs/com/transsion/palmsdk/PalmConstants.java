// Stand-in for the account SDK's constants (com.transsion.palmsdk): the server environment switch.
package com.transsion.palmsdk;

public class PalmConstants {
    public static int SERVER_MODE;
}
