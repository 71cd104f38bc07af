/*
 * Shows a searchable country list and returns the user's pick. onCreate links a CountryPresenter
 * back to this activity and asks the repository for the list, and the CountryListCallback passes
 * the result on. setCountries builds the RecyclerView adapter the first time and refreshes it
 * after that. The search field in the action bar runs filterCountries over the presenter's list on
 * each edit, and setCountries applies the current search text too. setCountries reads searchInput,
 * which only setupActionBar assigns, and onDestroy clears the presenter's link to this view.
 */
package com.transsion.xuanniao.account.login.view;

import app.account.api.CountryRepository;
import app.login.listener.CountryAdapter;
import app.login.listener.CountrySelectResultListener;
import app.login.listener.ScrollToSelectedRunnable;
import app.login.presenter.CountryListCallback;
import app.login.presenter.CountryPresenter;
import app.login.presenter.CountryView;
import app.account.CountryService;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.effectengine.bounceeffect.OverScrollDecorHelper;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

public class CountrySelectActivity extends BaseActivity implements CountryView {
    public CountryPresenter presenter;
    public AutoCompleteTextView searchInput;
    public CountryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_country_select);
        presenter = new CountryPresenter();
        // The presenter reaches this activity through its view field, and onDestroy sets it back
        // to null.
        presenter.view = this;
        // Load the country list; the result is delivered to setCountries
        CountryService countryService = presenter.countryService;
        CountrySelectActivity view = presenter.getActivity();
        ((CountryRepository) countryService).fetchCountryList(view,
            new CountryListCallback(presenter, presenter.getActivity(), CountryData.class));
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setCountries(ArrayList<CountryData.Country> countries) {
        String searchText = searchInput.getEditableText().toString();
        ArrayList<CountryData.Country> countriesFilter = filterCountries(searchText);
        // The adapter is built only on the first delivery. The intent extras notShowCode,
        // countryCode and countryName decide whether codes are hidden and which country starts out
        // selected. Later deliveries only swap the adapter's data.
        if (adapter == null) {
            RecyclerView listView = findViewById(R.id.listView2);
            adapter = new CountryAdapter(this, countriesFilter);
            adapter.hideCode = getIntent().getBooleanExtra("notShowCode", false);
            adapter.selectCountry(getIntent().getStringExtra("countryCode"),
                getIntent().getStringExtra("countryName"));
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(adapter);
            adapter.listener = new CountrySelectResultListener(this);
            // The scroll to the selected entry is posted with a 50 ms delay rather than run at
            // once, so the RecyclerView can lay out its items with the new adapter first.
            listView.postDelayed(new ScrollToSelectedRunnable(this, listView), 50);
            OverScrollDecorHelper.setUpOverScroll(listView, 0);
        } else {
            adapter.setCountries(countriesFilter);
        }
        // A null result means the countries are not loaded yet, and it counts as empty just like a
        // filter with no matches, so the emptyL view is shown in both cases.
        final boolean isEmpty = countriesFilter == null || countriesFilter.isEmpty();
        findViewById(R.id.emptyL).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Clearing the link keeps the presenter from calling back into, or holding on to, an
            // activity that has been destroyed.
            presenter.view = null;
        }
    }

    public final void setupActionBar() {
        //noinspection ConstantConditions
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM |
            ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setCustomView(R.layout.os_actionbar_title_search_layout);
        searchInput = getActionBar().getCustomView().findViewById(R.id.text_search);
        ImageView searchIcon = getActionBar().getCustomView().findViewById(R.id.img_search_icon);
        if (searchIcon != null)
            searchIcon.setImageResource(R.drawable.xn_icon_search);
        ImageView deleteAll = getActionBar().getCustomView().findViewById(R.id.img_delete_all);
        // The notShowCode extra picks the region hint. It is the same flag that sets the adapter's
        // hideCode.
        if (getIntent().getBooleanExtra("notShowCode", false))
            searchInput.setHint(getString(R.string.xn_country_region_hint));
        else
            searchInput.setHint(getString(R.string.xn_country_hint));
        searchInput.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only when the text holds at least one character that is
                // not whitespace.
                if (count >= 0 && s.toString().trim().length() > 0)
                    deleteAll.setVisibility(View.VISIBLE);
                else
                    deleteAll.setVisibility(View.GONE);
                // Before the first setCountries the adapter is null, so edits only change the
                // button. setCountries then applies whatever text is in the field when the list
                // arrives.
                if (adapter != null) {
                    ArrayList<CountryData.Country> countriesFilter = filterCountries(s.toString());
                    adapter.setCountries(countriesFilter);
                    final boolean isEmpty = countriesFilter == null || countriesFilter.isEmpty();
                    findViewById(R.id.emptyL).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clearing the text goes through onTextChanged, which hides this button and brings back
        // the full list.
        deleteAll.setOnClickListener(v -> searchInput.setText(""));
    }

    /**
     * Returns null while the presenter has no list, and the presenter's own list when the text is
     * empty. Otherwise it builds a new list of entries whose displayName, country or code contains
     * the text, ignoring case. For example "an" keeps France and Japan but drops Chile. A text of
     * only spaces is not empty, so it filters on the space.
     */
    public final ArrayList<CountryData.Country> filterCountries(String searchText) {
        if (presenter.getCountries() == null) {
            return null;
        }
        if (TextUtils.isEmpty(searchText))
            return presenter.getCountries();
        ArrayList<CountryData.Country> countries = new ArrayList<>();
        for (CountryData.Country c : presenter.getCountries()) {
            if (c.displayName.toLowerCase().contains(searchText.toLowerCase()) ||
                c.country.toLowerCase().contains(searchText.toLowerCase()) ||
                c.code.toLowerCase().contains(searchText.toLowerCase())) {
                countries.add(c);
            }
        }
        return countries;
    }

}
