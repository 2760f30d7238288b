/*
 * Shows a list of countries as rows holding the country name and reports which row is tapped. The
 * adapter keeps the list it was given and reads it on every count and bind, so refilling that same
 * list shows up once the owner notifies the adapter. Each view holder stores the country and
 * listener from its latest bind and sends a row click to that listener.
 */
package com.sytavik.accountkit.country;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.internal.request.CountryConfig;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
    private List<CountryConfig.Country> countries;
    private LayoutInflater inflater;
    private CountrySelectListener selectListener;

    /**
     * The list is stored by reference, not copied; the picker clears and refills this same
     * instance when filtering.
     */
    public CountryAdapter(Context context, List<CountryConfig.Country> countries) {
        this.countries = countries;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Holders that are already bound keep the previous listener until they are bound again.
     */
    public void setSelectListener(CountrySelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        holder.bind(countries.get(position), selectListener);
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.mena_accountkit_country_row, parent, false);
        return new CountryViewHolder(view);
    }

    static class CountryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        private CountryConfig.Country country;
        private CountrySelectListener selectListener;

        public CountryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.row_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder that was created but never bound still has null fields, so a click
                    // on it does nothing.
                    if (selectListener != null && country != null) {
                        selectListener.onSelectCountry(country);
                    }
                }
            });
        }

        public void bind(CountryConfig.Country country, CountrySelectListener selectListener) {
            titleView.setText(country.countryName);
            this.country = country;
            this.selectListener = selectListener;
        }
    }
}
