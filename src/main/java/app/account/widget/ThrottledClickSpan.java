/*
 * Clickable text span that drops taps arriving less than one second after the previous tap, then
 * forwards accepted taps to an optional SpanClickListener. It also draws the link without
 * underline, in the platform basic colour, falling back to xn_link_color.
 */
package app.account.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;

public class ThrottledClickSpan extends ClickableSpan {

    public Context context;
    public SpanClickListener callback;

    public long lastClickTime = 0L;

    public ThrottledClickSpan(Context context, SpanClickListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(@NonNull View widget) {
        //防暴力点击
        long nowTime = System.currentTimeMillis();
        // abs tolerates the wall clock moving backwards. The time is recorded on every tap,
        // including ignored ones, so taps at 0, 800 and 1600 ms after an accepted tap are all
        // dropped, each gap being 800 ms.
        long clickTime = Math.abs(nowTime - lastClickTime);
        lastClickTime = nowTime;
        if (clickTime < 1000) {
            return;
        }
        if (callback != null) {
            callback.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The super call applies the default link styling first; the underline and colour set next
        // replace it.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        try {
            ds.setColor(Utils.getOsPlatformBasicColor(context));
        } catch (Throwable e) {
            ds.setColor(context.getColor(R.color.xn_link_color));
        }
    }

    public interface SpanClickListener {
        void onClick(@NonNull View widget);
    }
}
