/*
 * Lists every region the phone-number library supports, each shown with its localized name and
 * calling code, and returns the tapped one to the caller. loadCountries sorts the countries list
 * before the adapter is built on it, and the click handler indexes that same list, so row
 * positions and entries line up.
 */
package com.app.hero.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.hero.ui.context.SwipeBackActivity;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Picks the country of a phone number. Replies with result code 111 and the extras "countryName"
 * and "countryNameAndAreaNumber" (the calling code without "+").
 */
public class CountryListActivity extends SwipeBackActivity {

    /**
     * Sent as the result code in place of RESULT_OK, so callers must compare against 111.
     */
    public static final int RESULT_COUNTRY = 111;

    private final ArrayList<Country> countries = new ArrayList<>();

    private static class Country {
        final String name;
        final int areaCode;

        Country(String name, int areaCode) {
            this.name = name;
            this.areaCode = areaCode;
        }

        @Override
        public String toString() {
            // This is the row text ArrayAdapter shows: the name, two spaces, then "+" and the
            // code, such as "+86".
            return name + "  +" + areaCode;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCountries();
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, countries));
        listView.setOnItemClickListener((parent, view, position, id) -> onCountryPicked(countries.get(position)));
        setContentView(listView);
    }

    /** Every region with a calling code, named in the user's language and sorted by name. */
    private void loadCountries() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Locale locale = Locale.getDefault();
        for (String region : util.getSupportedRegions()) {
            // A locale holding only a region code yields that country's name in the user's
            // language.
            String name = new Locale("", region).getDisplayCountry(locale);
            countries.add(new Country(name, util.getCountryCodeForRegion(region)));
        }
        Collator collator = Collator.getInstance(locale);
        // Collator orders names by the default locale's rules rather than by raw char values, so
        // accented or non-Latin names sort as a reader of that language expects.
        Collections.sort(countries, (a, b) -> collator.compare(a.name, b.name));
    }

    private void onCountryPicked(Country country) {
        Intent data = new Intent();
        data.putExtra("countryName", country.name);
        data.putExtra("countryNameAndAreaNumber", String.valueOf(country.areaCode));
        setResult(RESULT_COUNTRY, data);
        finish();
    }
}
