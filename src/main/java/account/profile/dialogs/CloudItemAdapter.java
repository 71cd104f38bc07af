/*
 * ListView adapter showing one checkbox row per CloudItem. Each checkbox state is written straight
 * back to the item's select field. getUnselectedCategories reads those flags to collect the
 * category of every unchecked item, in list order.
 */
package account.profile.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CloudItem;

import java.util.ArrayList;

public class CloudItemAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<CloudItem> items;

    public CloudItemAdapter(Context context, ArrayList<CloudItem> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        // A null list shows no rows, and getItem returns null for it.
        return (items != null) ? items.size() : 0;
    }

    public Object getItem(int position) {
        return (items != null) ? items.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Works in two passes: first it gathers the unchecked items, then it copies their categories
     * into an array of exact size. Example: categories 1, 2 and 3 with only 2 checked give [1, 3].
     * The list must be non-null here.
     */
    public int[] getUnselectedCategories() {
        ArrayList<CloudItem> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).select) {
                list.add(items.get(i));
            }
        }
        int[] unSelectList = new int[list.size()];
        for (int j = 0; j < list.size(); j++) {
            unSelectList[j] = list.get(j).category;
        }
        return unSelectList;
    }

    public View getView(int position, View contentView, ViewGroup viewGroup) {
        // A row is inflated only when no view is recycled; the holder stored as the tag avoids
        // repeated findViewById calls.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.xn_item_cloud, null, false);
            ViewHolder holder = new ViewHolder();
            holder.checkBox = contentView.findViewById(R.id.selectCheck);
            holder.labelView = contentView.findViewById(R.id.label);
            contentView.setTag(holder);
        }
        ViewHolder holderTag = (ViewHolder) contentView.getTag();
        holderTag.labelView.setText((items.get(position)).resId);
        holderTag.checkBox.setChecked(items.get(position).select);
        // The position is stored on the checkbox, so the listener finds the item for the row the
        // view is currently bound to.
        holderTag.checkBox.setTag(position);
        holderTag.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag is read back through its string form and parsed to get the row index.
                int value = Integer.parseInt(String.valueOf(buttonView.getTag()));
                (CloudItemAdapter.this.items.get(value)).select = isChecked;
            }
        });
        return contentView;
    }

    public class ViewHolder {
        public CheckBox checkBox;

        public TextView labelView;
    }
}
