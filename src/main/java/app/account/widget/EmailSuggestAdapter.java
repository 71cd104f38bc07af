/*
 * Adapter for email-domain suggestions under an input field. updateSuggestions must be called
 * first. It stores the input and fills the list with EmailDomainList domains that match the text
 * after the '@'. getView shows the local part wrapped into 25-character lines plus the suggested
 * domain, with the domain part coloured. getFullAddress builds the address for a chosen row.
 */
package app.account.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import account.util.EmailDomainList;

import com.transsion.xuanniao.account.R;

import java.util.ArrayList;

public class EmailSuggestAdapter extends BaseAdapter {

    public class ViewHolder {
        public TextView text;
    }

    public Context context;
    public ArrayList<String> suggestions;
    public String currentInput;

    public EmailSuggestAdapter(Context context) {
        this.context = context;
        suggestions = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return suggestions == null ? 0 : suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions == null ? null : suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getFullAddress(int position) {
        if (currentInput.contains("@")) {
            return new StringBuilder().append(currentInput.substring(0, currentInput.indexOf("@") + 1)).append(suggestions.get(position)).toString();
        }

        return new StringBuilder().append(currentInput).append("@").append(suggestions.get(position)).toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.xn_item_email_association, null, false);
            ViewHolder holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.item);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The local part is everything before the first '@', or the whole input when there is no
        // '@'.
        String str = currentInput.contains("@")
                ? currentInput.substring(0, currentInput.indexOf("@"))
                : currentInput.substring(0, currentInput.length());

        // end of the local part, counting the inserted line breaks
        int strEndWith = str.length();
        int splitPosition = 0;

        StringBuilder builder = new StringBuilder();

        // Each block adds 25 characters and a line break, up to three breaks. A 60-character local
        // part becomes 25 + "\n" + 25 + "\n" + 10, so strEndWith is 62.
        if (str.length() > 24) {
            builder.append(str.substring(0, 25)).append("\n");
            splitPosition += 25;
            strEndWith++;
        }

        if (str.length() > 49) {
            builder.append(str.substring(25, 50)).append("\n");
            splitPosition += 25;
            strEndWith++;
        }

        if (str.length() > 74) {
            builder.append(str.substring(50, 75)).append("\n");
            splitPosition += 25;
            strEndWith++;
        }

        // Appends whatever follows the last full 25-character block. A local part of exactly 25
        // characters leaves nothing to append.
        if (splitPosition < str.length()) {
            builder.append(str.substring(splitPosition));
        }

        try {
            String temp = new StringBuilder()
                    .append(builder.toString())
                    .append("@")
                    .append(suggestions.get(position)).toString();
            SpannableString ss = new SpannableString(temp);

            ForegroundColorSpan span = new ForegroundColorSpan(context.getColor(R.color.os_text_primary_color));
            // Colours from the '@' to the end with the primary text colour. The start is
            // strEndWith because each inserted line break shifts the '@' one position right.
            ss.setSpan(span, strEndWith, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.text.setText(ss);
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }

        return convertView;
    }

    /**
     * Returns true only when the input is non-empty and at least one domain matched. An empty
     * input leaves the list empty and returns false.
     */
    public boolean updateSuggestions(String input) {
        currentInput = input;
        boolean emailHit = false;
        suggestions.clear();
        if (!TextUtils.isEmpty(input)) {
            EmailDomainList list = new EmailDomainList();
            if (input.contains("@")) {
                // A trailing '@' means no domain has been typed yet, so all default domains are
                // offered.
                if (input.indexOf("@") == input.length() - 1) {
                    suggestions.addAll(list.defaultDomains);
                } else {
                    // A limit of -1 keeps trailing empty strings. The domain field is the text
                    // between the first and second '@'; for example, "bob@gm" gives "gm".
                    String[] mailSplit = input.split("@", -1);
                    String domainField = "";
                    if (mailSplit.length == 1) {
                        domainField = mailSplit[0];
                    } else if (mailSplit.length >= 2) {
                        domainField = mailSplit[1];
                    }
                    if (TextUtils.isEmpty(domainField)) {
                        suggestions.addAll(list.defaultDomains);
                    } else {
                        // Default domains are listed before extra domains. Each list is filtered
                        // by prefix, so "gm" keeps only domains starting with "gm".
                        for (String item : list.defaultDomains) {
                            if (item.startsWith(domainField)) {
                                suggestions.add(item);
                            }
                        }
                        for (String item : list.extraDomains) {
                            if (item.startsWith(domainField)) {
                                suggestions.add(item);
                            }
                        }

                    }
                }
            } else {
                suggestions.addAll(list.defaultDomains);
            }
            emailHit = suggestions.size() > 0;
        }
        // Listeners are notified even when the list was only cleared, so stale rows disappear.
        notifyDataSetChanged();
        return emailHit;
    }
}
