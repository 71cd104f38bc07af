/*
 * Full-screen page with a reload control that an activity can lay over its content root and later
 * remove. attach and detach add or remove this view from android.R.id.content at match_parent
 * size, and the attached flag makes repeat calls no-ops. Clicking the reload view calls the
 * registered ReloadListener, if one is set.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.R;

public class NoWifiPage extends FrameLayout {
    public boolean attached;
    public ReloadListener reloadListener;

    /**
     * Every constructor inflates the page through initView.
     */
    public NoWifiPage(@NonNull Context context) {
        super(context);

        initView();
    }

    public NoWifiPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public NoWifiPage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public void setReload(ReloadListener reload) {
        reloadListener = reload;
    }

    /**
     * The flag prevents a second addView, which would throw because the view already has a parent.
     */
    public void attach(Activity act) {
        if (!attached) {
            ViewGroup vg = act.findViewById(android.R.id.content);
            vg.addView(NoWifiPage.this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            attached = true;
        }
    }

    /**
     * Removes the view from the given activity's content root and clears the flag so it can be
     * attached again.
     */
    public void detach(Activity act) {
        if (attached) {
            ViewGroup vg = act.findViewById(android.R.id.content);
            vg.removeView(NoWifiPage.this);
            attached = false;
        }
    }

    public final void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_no_wifi_page, this, true);

        View reLoading = findViewById(R.id.reLoading);
        reLoading.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click does nothing.
                if (reloadListener != null) {
                    reloadListener.onReload();
                }
            }
        });

        OverBoundNestedScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setUpOverScroll();
    }

    public interface ReloadListener {
        void onReload();
    }
}
