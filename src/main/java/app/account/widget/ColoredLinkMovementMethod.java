/*
 * Movement method for TextViews with clickable spans that also recolours links while they are
 * pressed. A touch is mapped to a character offset, and the clickable spans at that offset are
 * looked up. Down and move events paint the first span in a pressed colour. Up fires its click,
 * and cancel or a touch outside any link repaints every link with the normal colour. The class is
 * shared as one lazily created instance.
 */
package app.account.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;

public class ColoredLinkMovementMethod extends LinkMovementMethod {
    public static LinkMovementMethod instance = null;

    /**
     * Created on first use and reused afterwards, so each caller gets the same object.
     */
    public static LinkMovementMethod getInstance() {
        if (ColoredLinkMovementMethod.instance == null) {
            ColoredLinkMovementMethod.instance = new ColoredLinkMovementMethod();
        }
        return ColoredLinkMovementMethod.instance;
    }

    @Override
    public boolean onTouchEvent(final TextView textView, final Spannable spannable, final MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Any other action skips this block and returns false, leaving it to the TextView.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // Converts view coordinates to layout coordinates. For example, x=120 with 20 px total
            // left padding and scrollX 30 gives innerX 100 and scrolledX 130.
            final int innerX = x - textView.getTotalPaddingLeft();
            final int innerY = y - textView.getTotalPaddingTop();
            final int scrolledX = innerX + textView.getScrollX();
            final int scrolledY = innerY + textView.getScrollY();
            final Layout layout = textView.getLayout();
            // The line is chosen from the vertical position, then the character offset within that
            // line from the horizontal position.
            final int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(scrolledY), (float) scrolledX);
            // Only spans that cover the touched character are returned; when spans overlap, the
            // first one is used.
            final ClickableSpan[] links = spannable.getSpans(offset, offset, ClickableSpan.class);
            if (links.length != 0) {
                // On release the link's click runs first, then the pressed colour is replaced by
                // the normal colour on every link.
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(textView);
                    this.colorSpans(textView, spannable);
                } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    //pressed
                    int fColor = 0;
                    // The pressed colour comes from the theme attribute os_platform_basic_color.
                    // If that attribute does not resolve, fColor stays 0. If lookup throws, the
                    // disabled link colour is used.
                    try {
                        Context context = textView.getContext();
                        TypedValue typedValue = new TypedValue();
                        Resources.Theme theme = context.getTheme();
                        if (theme.resolveAttribute(R.attr.os_platform_basic_color, typedValue, true)) {
                            fColor = context.getColor(typedValue.resourceId);
                        }
                    } catch (Exception e) {
                        fColor = textView.getContext().getColor(R.color.xn_link_color_dis);
                    }

                    try {

                        // Adds a colour span over exactly the link's range. Later spans added over
                        // the same range take visual precedence over earlier ones.
                        spannable.setSpan(new ForegroundColorSpan(fColor),
                                spannable.getSpanStart(links[0]),
                                spannable.getSpanEnd(links[0]),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    }
                } else {
                    // Reached only for ACTION_CANCEL, which restores the normal colour without
                    // firing the click.
                    this.colorSpans(textView, spannable);
                }
                // The event is consumed whenever it lands on a link.
                return true;
            }
            // The touch is outside any link, so stale pressed colours are cleared and false lets
            // the TextView handle the event.
            this.colorSpans(textView, spannable);
        }
        return false;
    }

    /**
     * Repaints every clickable span in the text with the platform basic colour, or xn_link_color
     * if that lookup throws, and then clears the text selection.
     */
    public final void colorSpans(final TextView textView, final Spannable spannable) {
        final ClickableSpan[] spans = spannable.getSpans(0, spannable.length(), ClickableSpan.class);
        int color;
        try {
            color = Utils.getOsPlatformBasicColor(textView.getContext());
        } catch (Throwable e) {
            color = textView.getContext().getColor(R.color.xn_link_color);
        }
        try {
            for (int i = 0; i < spans.length; ++i) {
                spannable.setSpan(new ForegroundColorSpan(color),

                        spannable.getSpanStart(spans[i]),
                        spannable.getSpanEnd(spans[i]),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
        Selection.removeSelection(spannable);
    }

}
