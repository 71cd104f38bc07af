/*
 * Popup that lists four address labels taken from string resources. The base constructor inflates
 * xn_label_layout as the content view and then fills its ListView with the labels. Tapping a row
 * reports the row index to the AddressFormView listener and dismisses the popup. Every dismissal
 * also notifies that listener.
 */
package app.account.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import account.util.AccountUtils;

import app.account.center.presenter.AddressFormView;

import com.transsion.core.log.LogUtils;
import com.transsion.xuanniao.account.R;

public class LabelPopupWindow extends BasePopupWindow implements AdapterView.OnItemClickListener {

    /**
     * Assigned after construction. It is null while the base constructor runs the hooks, and
     * onItemClick does not check it.
     */
    public AddressFormView listener;

    public LabelPopupWindow(Activity context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, null, defStyleAttr, defStyleRes);
        getLabels(context);
    }

    /**
     * Row positions 0 to 3 correspond to these four strings in this order.
     */
    public static String[] getLabels(Context context) {
        return new String[]{
                context.getString(R.string.xn_label_list_1),
                context.getString(R.string.xn_label_list_2),
                context.getString(R.string.xn_label_list_3),
                context.getString(R.string.xn_label_list_4)
        };
    }

    @Override
    public void initViews() {
        // Runs during the super constructor, after createContentView has set contentView.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activityRef.get(), R.layout.xn_popup_item_layout, getLabels(activityRef.get()));

        // If castOrNull yields null, a warning is logged and the popup keeps an empty content
        // view.
        ListView listView = AccountUtils.castOrNull(contentView, ListView.class);
        if (listView == null) {
            LogUtils.w("LabelPopupWindow", "initView listView is null");
            return;
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemClick);
    }

    @Override
    public View createContentView() {
        LayoutInflater inflater = null;
        if (activityRef == null) {
            LogUtils.d("LabelPopupWindow", "getLayoutInflater mContext is null");
        } else {
            inflater = activityRef.get().getLayoutInflater();
        }

        // The inflated root is stored in contentView so that initViews, which runs next, can find
        // the list.
        return contentView = inflater.inflate(R.layout.xn_label_layout, null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // A selection first reports the index, then dismiss also calls onLabelPopupDismissed, so
        // the listener gets both callbacks in that order.
        listener.onLabelSelected(position);
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onLabelPopupDismissed();
        }
    }

}
