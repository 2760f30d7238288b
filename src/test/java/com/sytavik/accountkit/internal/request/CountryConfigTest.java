/*
 * Parses the country configuration JSON: the help and register URLs and a country list in which
 * entries that are not objects are skipped and lookups ignore case; an empty object gives an empty
 * list and a null help URL.
 */
package com.sytavik.accountkit.internal.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryConfigTest {

    @Test
    public void parsesUrlsAndCountriesSkippingEntriesThatAreNotObjects() throws Exception {
        // The bare 7 between the two countries is dropped, leaving two entries in the list.
        CountryConfig config = CountryConfig.parseCountryList(new JSONObject(
                "{\"helpurl\":\"http://h\",\"userregisterurl\":\"http://r\",\"countrylist\":["
                        + "{\"countrycode\":\"PK\",\"countryname\":\"Pakistan\",\"smsprefix\":\"92\",\"issend\":1},"
                        + "7,"
                        + "{\"countrycode\":\"AE\",\"countryname\":\"Emirates\",\"smsprefix\":\"971\"}]}"));

        assertEquals("http://h", config.helpUrl);
        assertEquals("http://r", config.userRegisterUrl);
        assertEquals(2, config.countries.size());
        // "pk" finds the entry stored as "PK"; issend 1 sets sendAllowed, and AE, which has no
        // issend, gets false.
        assertTrue(config.findCountry("pk").sendAllowed);
        assertFalse(config.findCountry("AE").sendAllowed);
        assertEquals("971", config.findCountry("ae").getSmsPrefix());
        assertNull(config.findCountry("US"));
    }

    @Test
    public void aMissingListGivesAnEmptyOne() throws Exception {
        // This goes through parseCountryData rather than parseCountryList.
        CountryConfig config = CountryConfig.parseCountryData(new JSONObject("{}"));

        assertTrue(config.countries.isEmpty());
        assertNull(config.helpUrl);
    }
}
