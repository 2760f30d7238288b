/*
 * Receives the chosen country, or null when the picker is cancelled.
 */
package com.sytavik.accountkit.country;

import com.sytavik.accountkit.internal.request.CountryConfig;

public interface CountrySelectListener {

    void onSelectCountry(CountryConfig.Country country);
}
