/*
 * Binds a list of CountryData.Country entries to rows that show a name, a "+code" dial code and a
 * radio button. Each entry's isSelected flag records which row is selected. setCountries copies
 * the incoming list, finds a "code#name" key and reapplies it through selectCountry before
 * redrawing. The key comes from the first flagged entry, or else from the last key given to
 * selectCountry. Taps on a row or its radio go through CountryItemClickListener and
 * CountryRadioClickListener to the listener field.
 */
package app.login.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {
    /**
     * getItemCount reports zero while this is null, but selectCountry iterates it directly, so it
     * must be set before selectCountry runs.
     */
    public ArrayList<CountryData.Country> countries;
    public Context context;
    public Listener listener;
    public BidiFormatter bidiFormatter;
    /**
     * Last selection as code and name joined by "#", e.g. "1#Canada". setCountries falls back to
     * it when no entry in the new list is flagged.
     */
    public String selectedKey;
    /**
     * When true the code view is made INVISIBLE rather than GONE, so it keeps its layout space in
     * the row.
     */
    public boolean hideCode = false;

    @Override
    public long getItemId(int i) {
        return i;
    }

    public CountryAdapter(Context context, ArrayList<CountryData.Country> countries) {
        this.context = context;
        this.countries = countries;
        bidiFormatter = BidiFormatter.getInstance();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setCountries(ArrayList<CountryData.Country> countriesTemp) {
        // The list is copied, so later changes to the caller's list do not add or remove rows
        // here. The Country objects are shared, though, so isSelected changes show in both lists.
        this.countries = new ArrayList<>();
        this.countries.addAll(countriesTemp);

        String selectedCc = selectedKey;
        if (countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).isSelected) {
                    // Built the same way as selectedKey: code "44" and country "United Kingdom"
                    // give "44#United Kingdom".
                    selectedCc = countries.get(i).code + "#" + countries.get(i).country;
                    break;
                }
            }
        }
        Log.d("com.palm.id.log", "setCountries selectedCc = " + selectedCc);
        if (selectedCc != null) {
            // Splits the key back into code and name and reapplies it, so the flags in the new
            // list match the current selection even when the key came from an earlier list.
            String[] s = selectedCc.split("#");
            selectCountry(s[0], s[1]);
        }
        // Redraws everything, because selectCountry may have changed the flag on any number of
        // rows.
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return countries != null ? countries.size() : 0;
    }

    /**
     * Sets each entry's flag to whether it matches and clears all the others. When both code and
     * name are empty it returns at once, leaving selectedKey and every flag unchanged.
     */
    public void selectCountry(String code, String name) {
        if (TextUtils.isEmpty(code) && TextUtils.isEmpty(name)) {
            return;
        }
        selectedKey = code + "#" + name;

        // A non-empty code takes priority over the name. For any code other than "1", every entry
        // with that code is flagged.
        if (!TextUtils.isEmpty(code)) {
            for (int i = 0; i < countries.size(); i++) {
                if ("1".equals(code)) {
                    // code "1" is shared, so the country name has to match as well
                    countries.get(i).isSelected = code.equals(countries.get(i).code) && TextUtils.equals(name, countries.get(i).country);
                } else {
                    countries.get(i).isSelected = code.equals(countries.get(i).code);
                }
            }
        } else if (name != null) {
            // Without a code, the name is first passed through CountryData.getEnName. If that
            // returns empty, the name is compared as given against each entry's country field.
            String enName = CountryData.getEnName(context, name, countries);
            if (TextUtils.isEmpty(enName)) {
                enName = name;
            }
            for (int i = 0; i < countries.size(); i++) {
                countries.get(i).isSelected = enName.equals(countries.get(i).country);
            }
        }
    }

    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CountryData.Country country = countries.get(position);
        // The row shows displayName, while selection and the returned result also rely on the
        // country field.
        holder.nameView.setText(country.displayName);
        if (hideCode) {
            holder.codeView.setVisibility(View.INVISIBLE);
        } else {
            // Wrapping as left-to-right keeps "+44" reading with the plus sign first in
            // right-to-left locales.
            holder.codeView.setText(bidiFormatter.unicodeWrap("+" + country.code, TextDirectionHeuristics.LTR));
            holder.codeView.setVisibility(View.VISIBLE);
        }
        holder.radioView.setChecked(country.isSelected);
        // New listeners are made on every bind so they capture the entry now at this position,
        // because recycled holders are rebound to other countries.
        holder.radioView.setOnClickListener(new CountryRadioClickListener(this, country));
        holder.itemView.setOnClickListener(new CountryItemClickListener(this, country));
    }

    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.xn_item_country, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the three row views once per inflated row, so binding does not repeat findViewById.
     */
    static public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView codeView;
        public RadioButton radioView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            codeView = itemView.findViewById(R.id.code);
            radioView = itemView.findViewById(R.id.radio);
        }
    }

    /**
     * Marker with no methods. Both click listeners cast it to CountrySelectResultListener, so
     * listener must hold that type.
     */
    public interface Listener {
    }
}
