/*
 * Shows the countries returned for a typed phone number as a single-choice list, then looks up the
 * account for the chosen country and hands it to ForgetChooseType. The creating page fills the
 * public fields countryCode, phone and countryListResponse before the page is shown, and
 * onBodyCreated builds the list from countryListResponse. selectedIndex is the one piece of state
 * shared between the row holders and the OK button. Pressing OK cancels any lookup in flight,
 * starts a new one and, on success, replaces this page with the next; onDestroy cancels a pending
 * lookup.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.CountryConfig;
import com.sytavik.accountkit.internal.request.UserInfo;
import com.sytavik.accountkit.internal.task.Cancelable;
import com.welretra.radella.helper.DisplayUtils;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

public class ForgetChooseCountry extends ForgetPage {
    /**
     * ForgetOnlyInputMobile fills this with the trimmed number the user typed. It is sent as the
     * second lookup argument, shown in each row label, and passed on as the next page's account
     * value.
     */
    public String countryCode;
    /**
     * Filled from the previous page's tipText and passed on as ForgetChooseType.tipText, which
     * decides whether that page shows its help link.
     */
    public String phone;
    private RecyclerView recyclerView;
    /**
     * Must be set before onBodyCreated, because the adapter reads countries from it on every count
     * and bind. ForgetOnlyInputMobile only opens this page when the list has at least one entry.
     */
    public CountryConfig countryListResponse;
    private Button okButton;
    /**
     * Latest lookup, kept so a repeated OK tap or onDestroy can cancel it.
     */
    private Cancelable<UserInfo> countriesRequest;
    /**
     * Adapter position of the checked row. It starts at 0, so the first country is preselected and
     * OK always has a country to send.
     */
    private int selectedIndex  = 0;

    public ForgetChooseCountry(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_forget_choose_country, null);
    }

    /**
     * Rebinds only the old and new selected rows so their checkboxes flip. Moving from row 0 to
     * row 2 rebinds rows 0 and 2 and leaves row 1 alone.
     */
    private void notifyItemsChanged(int startPosition, int endPosition) {
        recyclerView.getAdapter().notifyItemChanged(startPosition);
        recyclerView.getAdapter().notifyItemChanged(endPosition);
    }

    @Override protected void onBodyCreated(final View body) {
        super.onBodyCreated(body);

        recyclerView = (RecyclerView) body.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getAppContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(getAppContext(), linearLayoutManager.getOrientation());
        divider.setDrawable(ContextCompat.getDrawable(getAppContext(), R.drawable.mena_accountkit_divider));
        recyclerView.addItemDecoration(divider);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new CountryListAdapter());
        // Runs once, after the first layout pass, when the scroll view's measured height is known.
        // It then unregisters itself so later layouts don't resize the body again.
        getScrollView().getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    getScrollView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    ViewGroup.LayoutParams lp = body.getLayoutParams();
                    // The body fills the scroll view minus 16dp at top and bottom. At 2x density,
                    // a 1000px scroll view gives 1000 - 32 * 2 = 936px.
                    lp.height = getScrollView().getMeasuredHeight() - DisplayUtils.dpToPx(getAppContext(), 16.0F) * 2;
                    body.setLayoutParams(lp);
                }
            });
        okButton = (Button)body.findViewById(R.id.ok);
        okButton.setOnClickListener(view -> {
            onOkClicked(view);
        });
    }

    private void onOkClicked(View view) {
        lookupCountryCode();
    }

    private void lookupCountryCode() {
        // Sends the selected country's code as the first lookup argument; selectedIndex must be a
        // valid index into countries.
        String phone = countryListResponse.countries.get(selectedIndex).countryCode;
        lookupCountries(phone);
    }

    private void openNextPage(UserInfo account, String type, String phone) {
        ForgetChooseType controller = new ForgetChooseType(getManager());
        controller.setListener(getListener());
        controller.account = type;
        controller.tipText = this.phone;
        controller.countryCode = phone;
        controller.accountInfo = account;
        replaceWith(controller, null);
    }

    @Override protected void onShow(boolean next, Bundle extras) {
        super.onShow(next, extras);
    }

    /**
     * Cancels the previous request before starting a new one, so only the latest result reaches
     * onCountryLookupResult. Loading stays on until the callback runs.
     */
    private void lookupCountries(final String phone) {
        Cancelable<UserInfo> old = countriesRequest;
        if (old != null) {
            old.cancel();
        }

        setLoading(true);
        countriesRequest = AccountKit.lookupUser(phone, this.countryCode, (errorCode, errorMsg, searchAccountResponse) -> onCountryLookupResult(phone, errorCode, errorMsg, searchAccountResponse));
    }

    private void onCountryLookupResult(final String phone,
            final int errorCode, final String errorMsg,
            final UserInfo accountResponse) {
        setLoading(false);
        // Any non-zero code is a failure: the toast shows the server message and the user stays on
        // this page to retry.
        if (errorCode != 0) {
            showError(errorCode, errorMsg);
            return;
        }

        // this.countryCode becomes the next page's account label, and the selected country's code
        // becomes its countryCode.
        openNextPage(accountResponse, this.countryCode, phone);
    }

    private void showError(final int errorCode, final String errorMsg) {
        ToastHelper.showToast(getActivity(), errorMsg);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending lookup when the page is torn down.
        Cancelable<UserInfo> old = countriesRequest;
        if (old != null) {
            old.cancel();
        }
    }

    /**
     * Every row uses CountryViewHolder, so the cast in onBindViewHolder holds.
     */
    private class CountryListAdapter extends RecyclerView.Adapter {

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateItem(viewGroup, i);
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindViewHolder((CountryViewHolder)holder, i);
        }

        @Override public int getItemCount() {
            return countryListResponse.countries.size();
        }

        public CountryViewHolder inflateItem(ViewGroup viewGroup, int i) {
            return new CountryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.mena_account_choose_country_item,
                    viewGroup,
                    false));
        }

        public void bindViewHolder(final CountryViewHolder holder, final int position) {
            // The modulo keeps the index inside the list; positions below getItemCount pass
            // through unchanged.
            holder.bindCountry(countryListResponse.countries.get(
                    position % countryListResponse.countries.size()));
        }
    }

    private class CountryViewHolder extends RecyclerView.ViewHolder {
        private TextView typeView;
        private CheckBox checkBox;

        public CountryViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.mobile_type);
            checkBox = (CheckBox) itemView.findViewById(R.id.mobile_choose);
            // Taps go through itemView, so the checkbox only mirrors selectedIndex and cannot be
            // toggled on its own.
            checkBox.setClickable(false);

            itemView.setOnClickListener(view -> {
                onItemClick(view);
            });
        }

        private void onItemClick(View view) {
            // NO_POSITION means the row is not currently bound to an adapter position, so the tap
            // is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Tapping the row that is already selected does nothing, which keeps exactly one row
            // checked.
            if (selectedIndex == getAdapterPosition()) {
                return;
            }
            int last = selectedIndex;
            selectedIndex = getAdapterPosition();
            notifyItemsChanged(last, selectedIndex);

        }

        public void bindCountry(CountryConfig.Country country) {
            // Formats the country's smsPrefix together with this page's countryCode field into the
            // row label.
            typeView.setText(getAppContext().getString(R.string.mena_accountkit_history_account_format, country.smsPrefix, countryCode));
            // The checked state is recomputed from selectedIndex on each bind, which is why
            // rebinding just two rows is enough to move the check.
            checkBox.setChecked(getAdapterPosition() == selectedIndex);
        }
    }

}
