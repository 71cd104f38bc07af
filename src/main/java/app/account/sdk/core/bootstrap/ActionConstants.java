package app.account.sdk.core.bootstrap;

public class ActionConstants {
    public static String getAction() {
        return "intent.action.PALM_ID_CHANGE";
    }
}
