/*
 * Adapts a caller-supplied list of accounts to RecyclerView rows. Each row shows the account's
 * display name; when a country list is set and one entry matches the account's country code, that
 * country's SMS prefix is formatted in front. Tapping a row hands the bound account to
 * HistoryListener.onUse. The delete button removes the account from the shared list in place,
 * reports it through onDelete as a one-element list, and animates the removal. Item ids are the
 * hash of the account id, so they stay stable for adapters that enable stable ids.
 */
package com.sytavik.accountkit.ui.account;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.internal.account.Account;
import com.sytavik.accountkit.internal.request.CountryConfig.Country;

import java.util.Arrays;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * This is the caller's own list, not a copy, so a delete here also changes the caller's view
     * of the accounts.
     */
    private List<Account> accounts;
    private HistoryListener listener;
    private LayoutInflater inflater;
    private List<Country> countries;

    public HistoryAdapter(Context context, List<Account> accounts, HistoryListener listener) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.accounts = accounts;
        this.listener = listener;
    }

    /**
     * Only rows bound after this call use the countries. Rows that are already bound keep their
     * text until they are rebound.
     */
    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.mena_accountkit_account_row, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        holder.bind(accounts.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the hashCode of the account id, so getId must not return null.
        return accounts.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private Account account;
        private ImageButton deleteButton;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Uses whatever account this holder last bound, so the listener always gets
                    // the row that is currently displayed.
                    listener.onUse(account);
                }
            });
            titleView = (TextView) itemView.findViewById(R.id.textView);
            deleteButton = (ImageButton) itemView.findViewById(R.id.imageButton);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder is being removed or rebound, so the click is
                    // ignored.
                    if(position == RecyclerView.NO_POSITION) return;
                    // The list must shrink before notifyItemRemoved, so that getItemCount already
                    // matches the new size when the RecyclerView asks.
                    accounts.remove(position);
                    listener.onDelete(Arrays.asList(account));
                    HistoryAdapter.this.notifyItemRemoved(position);
                }
            });
        }

        public void bind(Account account) {
            // When countries is set, countryCode must be non-null, because equals is called on it.
            String countryCode = account.getCountryCode();
            boolean isFound = false;
            // prefix the name with the country's SMS prefix when the country is known
            if(countries != null){
                for (int i = 0; i < countries.size(); i++) {
                    if(countryCode.equals(countries.get(i).getCountryCode())) {
                        isFound = true;
                        titleView.setText(itemView.getContext().getString(R.string.mena_accountkit_history_account_format,
                                countries.get(i).getSmsPrefix(), account.getDisplayName()));
                        break;
                    }
                }
            }
            // Used when there is no country list or no matching code, for example for a code that
            // is absent from countries.
            if(!isFound) {
                titleView.setText(account.getDisplayName());
            }
            // Kept so the row and delete click handlers can act on this row's account.
            this.account = account;
        }
    }

    public interface HistoryListener {
        void onUse(Account account);

        void onDelete(List<Account> accounts);
    }
}
