package app.privacy.ui;

public class WebViewDialog {
    public Listener listener;

    public interface Listener {
    }
}
