/*
 * Adapter that shows OptionItem names, one TextView per row. The option list starts empty and is
 * filled from outside. Recycled rows are reused through a ViewHolder.
 */
package app.account.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.OptionItem;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends BaseAdapter {

    public class ViewHolder {
        public TextView text;
    }

    public Context context;
    public List<OptionItem> options;

    public OptionAdapter(Context context) {
        this.context = context;
        options = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return options == null ? 0 : options.size();
    }

    @Override
    public Object getItem(int position) {
        return options == null ? null : options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.xn_item_option, null, false);
            ViewHolder holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.optionItem);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        OptionItem item = options.get(position);
        // A null item or an empty name shows "". This also clears text left on a recycled row.
        if (item != null && !TextUtils.isEmpty(item.optionName)) {
            holder.text.setText(item.optionName);
        } else {
            holder.text.setText("");
        }

        return convertView;
    }
}
