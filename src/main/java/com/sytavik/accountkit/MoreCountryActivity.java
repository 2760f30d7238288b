/*
 * Shows the country picker dialog in a dialog-sized activity, using a country list from the
 * starting intent. The chosen country is returned under COUNTRY with RESULT_OK.
 */
package com.sytavik.accountkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.sytavik.accountkit.internal.request.CountryConfig;
import com.sytavik.accountkit.ui.BaseResultActivity;
import com.sytavik.accountkit.country.CountryPickerDialog;
import com.sytavik.accountkit.country.CountrySelectListener;
import com.sytavik.accountkit.ui.util.DialogSizer;
import com.sytavik.accountkit.ui.util.RtlHelper;

import java.util.List;
import java.util.Locale;

public class MoreCountryActivity extends BaseResultActivity implements CountrySelectListener {

    public static final String COUNTRY = "country";
    public static final String COUNTRY_LIST = "list";
    private List<CountryConfig.Country> countryList;
    private CountryPickerDialog picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DialogSizer.setDialogSize(this);
        super.onCreate(savedInstanceState);

        // Canceled by default, so closing the picker or selecting null returns RESULT_CANCELED
        // with no data.
        setResult(RESULT_CANCELED, (Intent)null);

        setContentView(R.layout.mena_accountkit_more_country);

        countryList = getIntent().getParcelableArrayListExtra(COUNTRY_LIST);

        picker = CountryPickerDialog.newInstance(getString(R.string.mena_accountkit_more_country_title));
        // The picker gets an Arabic locale under a right-to-left layout and English in every other
        // case.
        Locale locale = Locale.ENGLISH;
        if (RtlHelper.isRtl()) {
            locale = new Locale("ar");
        }
        picker.setCountries(countryList, locale);
        picker.setListener(this);

        final FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.replace(R.id.your_placeholder, picker);
        fm.commit();
    }

    @Override
    public void onSelectCountry(CountryConfig.Country country) {
        // A null selection finishes with the canceled result already set in onCreate.
        if (country == null) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra(COUNTRY, country);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
