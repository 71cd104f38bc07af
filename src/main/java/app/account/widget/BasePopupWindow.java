/*
 * Abstract popup base class. The constructor keeps the activity only through a weak reference,
 * then asks the subclass for its content view, then calls initViews through setupPopup. Both hooks
 * therefore run inside the super constructor.
 */
package app.account.widget;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

public abstract class BasePopupWindow extends PopupWindow {

    public View contentView;
    public WeakReference<Activity> activityRef;

    public BasePopupWindow(Activity context, AttributeSet attributeSet,
                           int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // This is set before the hooks below run because subclasses read activityRef inside
        // createContentView and initViews.
        this.activityRef = new WeakReference<>(context);
        setContentView(createContentView());
        setupPopup();
    }

    public void setupPopup() {
        setOutsideTouchable(true);
        initViews();
    }

    public abstract void initViews();

    public abstract View createContentView();

}
