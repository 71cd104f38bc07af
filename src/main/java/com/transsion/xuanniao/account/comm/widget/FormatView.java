/*
 * Hosts a ListView that shows a list of format strings through a FormatAdapter and can mark one
 * entry by index. setFormats creates and attaches the adapter on its first call, then on later
 * calls swaps the items and refreshes. The style setters and setError write fields on that
 * adapter.
 */
package com.transsion.xuanniao.account.comm.widget;

import app.account.widget.FormatAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.xuanniao.account.R;

import java.util.ArrayList;

public class FormatView extends FrameLayout {
    public ListView listView;
    public FormatAdapter formatAdapter;

    /**
     * This constructor skips inflation, so listView is never assigned.
     */
    public FormatView(@NonNull Context context) {
        super(context);
    }

    public FormatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_format_view, this, true);

        initViews();
    }

    /**
     * The caller's list reference is stored as is, not copied. Later calls reuse the same adapter
     * and notify it to redraw.
     */
    public void setFormats(ArrayList<String> formats) {
        if (formatAdapter == null) {
            formatAdapter = new FormatAdapter(getContext());
            formatAdapter.items = formats;
            listView.setAdapter(formatAdapter);
        } else {
            formatAdapter.items = formats;
            formatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs setFormats to have run first, since formatAdapter is created only there.
     */
    public void setTextStyle(int textStyleNormal) {
        formatAdapter.normalStyle = textStyleNormal;
    }

    public void setTextStyleError(int textStyleError) {
        formatAdapter.errorStyle = textStyleError;
    }

    /**
     * Stores the index on the adapter and redraws; it does nothing before setFormats.
     */
    public void setError(int index) {
        if (formatAdapter != null) {
            formatAdapter.selectedIndex = index;
            formatAdapter.notifyDataSetChanged();
        }
    }

    public final void initViews() {
        listView = FormatView.this.findViewById(R.id.listView);
    }
}
