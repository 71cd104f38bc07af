/*
 * View side of CountryPresenter: it receives the country list to display and supplies its context
 * through ContextProvider.
 */
package app.login.presenter;

import app.context.ContextProvider;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

public interface CountryView extends ContextProvider {
    void setCountries(ArrayList<CountryData.Country> countries);
}
