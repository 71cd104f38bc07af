/*
 * Adapter that shows a list of format strings, one TextView per row. Rows are recycled through a
 * ViewHolder. selectedIndex chooses which single row is drawn with the error text style; every
 * other row uses the normal style.
 */
package app.account.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;

import java.util.ArrayList;

public class FormatAdapter extends BaseAdapter {

    public class ViewHolder {
        public TextView text;
    }

    public Context context;
    /**
     * The adapter never creates this list; it must be assigned from outside, and getCount reports
     * 0 while it is null.
     */
    public ArrayList<String> items;
    /**
     * -1 matches no position, so no row is highlighted until an index is set.
     */
    public int selectedIndex = -1;
    public int normalStyle = R.style.font_black_12_t40;
    public int errorStyle = R.style.font_error_12;

    public FormatAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.xn_item_format_view, null, false);
            ViewHolder holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.format);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.text.setText(items.get(position));
        // The style is set on every bind because convertViews are recycled. Without the else
        // branch, a reused row would keep the highlight from a previous position.
        if (selectedIndex == position) {
            holder.text.setTextAppearance(errorStyle);//获得失败高亮红色显示
        } else {
            holder.text.setTextAppearance(normalStyle);//获得焦点正常黑色显示
        }

        return convertView;
    }

}
