// Stand-in for the device maker's TagTextView (tech.palm.lib): a TextView showing its content with small coloured tags.
package tech.palm.lib.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class TagTextView extends TextView {
    public static final int TAGS_INDEX_AT_END = 1;
    public int tagsIndex;
    public int tagTextSize = 10;
    public int tagTextColor;
    public int tagsBackground;

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tagTextColor = getCurrentTextColor();
    }

    public void setTagsIndex(int index) {
        tagsIndex = index;
    }

    public void setTagTextSize(int sp) {
        tagTextSize = sp;
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
    }

    public void setTagsBackgroundStyle(int drawableRes) {
        tagsBackground = drawableRes;
    }

    public void setSingleTagAndContent(String tag, String content) {
        setMultiTagAndContent(Collections.singletonList(tag), content);
    }

    public void setMultiTagAndContent(List<String> tags, String content) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (String tag : tags) {
            int start = text.length();
            text.append(tag);
            text.setSpan(new ForegroundColorSpan(tagTextColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new AbsoluteSizeSpan(tagTextSize, true), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (tagsIndex == TAGS_INDEX_AT_END) {
            text.insert(0, content);
        } else {
            text.append(content);
        }
        setText(text);
    }
}
