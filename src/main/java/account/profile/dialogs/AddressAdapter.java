/*
 * Binds a list of addresses to RecyclerView rows. Each row shows the contact name with up to two
 * tags, a masked phone number and a one-line address. onBindViewHolder builds each row from
 * AddressesListRes.Address fields and wires two listeners. EditAddressClickListener reads the row
 * position from the edit button's tag, and AddressLongClickListener receives the bound address.
 * Both reach the hosting activity through the listener field.
 */
package account.profile.dialogs;

import android.content.Context;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;
import java.util.Objects;

import account.util.AccountUtils;
import tech.palm.lib.widget.TagTextView;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {
    /**
     * Shared formatter that wraps the masked phone as left-to-right text, so its characters keep
     * their order inside right-to-left text.
     */
    public BidiFormatter bidiFormatter;

    public Context context;

    /**
     * Backing list; when null, the adapter reports zero rows.
     */
    public ArrayList<AddressesListRes.Address> addresses;

    public AddressListener listener;

    public interface AddressListener {
    }

    public int screenWidth;

    public int rowHeight;

    public AddressAdapter(Context context, ArrayList<AddressesListRes.Address> addresses) {
        this.context = context;
        this.addresses = addresses;
        // Both values end up as fractions of the display: width/25 and height/38 pixels. For
        // example, 1080x2400 gives 43 and 63 after integer division.
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.rowHeight = context.getResources().getDisplayMetrics().heightPixels;
        this.rowHeight /= 38;
        this.screenWidth /= 25;
        this.bidiFormatter = BidiFormatter.getInstance();
    }

    /**
     * The position is used as the id, so ids follow rows only while no rows are inserted or
     * removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public int getItemCount() {
        return (this.addresses != null) ? this.addresses.size() : 0;
    }

    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.xn_item_address, parent, false);
        return new AddressViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder viewHolder, int position) {
        ArrayList<String> tags;
        AddressesListRes.Address address = this.addresses.get(position);
        viewHolder.tagView.setText(address.userName);
        // Counts the default flag and a non-empty label, which selects the 0, 1 or 2 tag branch
        // below.
        int tagCount = 0;
        String defaultTag = null;
        String labelTag = null;
        if (address.defaultFlag) {
            defaultTag = this.context.getString(R.string.xn_address_default);
            tagCount++;
        }
        if (!TextUtils.isEmpty(address.label)) {
            labelTag = address.label;
            tagCount++;
        }
        viewHolder.tagView.setTagsIndex(TagTextView.TAGS_INDEX_AT_END);
        viewHolder.tagView.setTagTextSize(10);
        viewHolder.tagView.setTagTextColor(ContextCompat.getColor(viewHolder.tagView.getContext(), R.color.os_text_tertiary_color));
        viewHolder.tagView.setTagsBackgroundStyle(R.drawable.xn_radius_gray_bg);
        // With zero tags neither case runs, and only the setText call above applies.
        switch (tagCount) {
            case 1:
                // With one tag, the default tag is used when present and the label otherwise; each
                // tag is padded with two spaces on both sides.
                viewHolder.tagView.setSingleTagAndContent(Objects.requireNonNull(TextUtils.isEmpty(defaultTag) ? ("  " + labelTag + "  ") : ("  " + defaultTag + "  ")), address.userName);
                break;
            case 2:
                tags = new ArrayList<>();
                // With two tags, the label comes first and the default tag second.
                tags.add("  " + labelTag + "  ");
                tags.add("  " + defaultTag + "  ");
                viewHolder.tagView.setMultiTagAndContent(tags, address.userName);
                break;
        }
        viewHolder.phoneView.setText(this.bidiFormatter.unicodeWrap(AccountUtils.maskPhone(address.phone), TextDirectionHeuristics.LTR));
        StringBuilder addressText = new StringBuilder();
        if (!TextUtils.isEmpty(address.country)) {
            addressText.append(address.country.trim()).append(" ");
        }
        // When both province and district exist they are joined with no space between them;
        // otherwise whichever one exists is used. Example: country "X", province "P", district "D"
        // and address "A" give "X PD A".
        if (!TextUtils.isEmpty(address.province) && !TextUtils.isEmpty(address.district)) {
            addressText.append(address.province.trim()).append(address.district.trim()).append(" ");
        } else if (!TextUtils.isEmpty(address.province) && TextUtils.isEmpty(address.district)) {
            addressText.append(address.province.trim()).append(" ");
        } else if (TextUtils.isEmpty(address.province) && !TextUtils.isEmpty(address.district)) {
            addressText.append(address.district.trim()).append(" ");
        }
        if (!TextUtils.isEmpty(address.address)) {
            // The street address is appended untrimmed and without a trailing space.
            addressText.append(address.address);
        }
        viewHolder.addressView.setText(addressText.toString());

        // The listener is created without an index, so the position is stored on the edit button
        // for EditAddressClickListener to parse back.
        viewHolder.editButton.setTag(position);
        viewHolder.editButton.setOnClickListener(new EditAddressClickListener(this));
        viewHolder.itemView.setOnLongClickListener(new AddressLongClickListener(this, address));
    }

    /**
     * Caches the four row views found in xn_item_address, so binding does not look them up again.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {

        public TagTextView tagView;

        public TextView phoneView;

        public TextView addressView;

        public LinearLayout editButton;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tagView = itemView.findViewById(R.id.fullName);
            this.phoneView = itemView.findViewById(R.id.phone);
            this.addressView = itemView.findViewById(R.id.address);
            this.editButton = itemView.findViewById(R.id.edit);
        }
    }
}
