/*
 * Fragment that lists saved accounts through HistoryAdapter, with a divider between rows. It
 * stands between the adapter and an outer HistoryListener. Deletions from rows are collected in
 * selectedAccounts instead of being passed on one by one. The whole batch goes to the outer
 * onDelete when the fragment closes, which happens in three ways: tapping a row (onUse with that
 * account), the cancel button, or deleting as many accounts as setAccounts recorded (both of these
 * call onUse(null)). The setters must run before onViewCreated, because the adapter is built there
 * from these fields.
 */
package com.sytavik.accountkit.ui.account;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.internal.account.Account;
import com.sytavik.accountkit.internal.request.CountryConfig.Country;

import java.util.ArrayList;
import java.util.List;

public class MoreAccountsFragment extends Fragment implements View.OnClickListener,
        HistoryAdapter.HistoryListener {
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private List<Account> accounts;
    private Button cancelButton;
    private HistoryAdapter.HistoryListener listener;
    private List<Country> countries;
    /**
     * Collects every deleted account and is never cleared, so each flush sends all deletions made
     * so far.
     */
    private List<Account> selectedAccounts = new ArrayList<>();
    /**
     * Recorded at setAccounts because the adapter removes rows from the same list, so
     * accounts.size() keeps shrinking.
     */
    private int accountTotal = 0;;

    public void setListener(HistoryAdapter.HistoryListener listener) {
        this.listener = listener;
    }

    public void setAccounts(List<Account> accounts) {
        // The adapter shares this list, so it must be non-null; size() is read right away.
        this.accounts = accounts;
        accountTotal = this.accounts.size();
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mena_accountkit_more_account, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration());
        adapter = new HistoryAdapter(getContext(), accounts, this);
        adapter.setCountries(countries);
        // RecyclerView refuses to change stable ids once the adapter has observers, so this must
        // come before setAdapter.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Deletions are flushed first, then the fragment is closed with no chosen account.
            listener.onDelete(selectedAccounts);
            listener.onUse(null);
        }
    }

    @Override
    public void onUse(Account account) {
        if (listener != null) {
            // Deletions made before the tap are flushed first, so the outer listener has the final
            // list when it gets the chosen account.
            listener.onDelete(selectedAccounts);
            listener.onUse(account);
        }
    }

    @Override
    public void onDelete(List<Account> accounts) {
        // With no outer listener, deletions are not recorded at all.
        if (listener != null) {
            selectedAccounts.addAll(accounts);
            // every account was deleted: close the list
            if (accountTotal <= selectedAccounts.size()) {
                listener.onDelete(selectedAccounts);
                listener.onUse(null);
            }
        }

    }

    /**
     * Draws a 1-pixel line along the bottom of each row except the last, and reserves that pixel
     * through getItemOffsets so the line does not cover row content.
     */
    private class DividerDecoration extends RecyclerView.ItemDecoration {
        private final int dividerHeight = 1;
        private Paint paint;

        public DividerDecoration() {
            paint = new Paint();
            paint.setColor(0xffe4e4e4);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION) {
                    continue;
                }
                // Adding the translations makes the divider follow rows while they animate, for
                // example while a deleted row slides away.
                float top = child.getTranslationY();
                float x = child.getTranslationX();
                float left = parent.getLayoutManager().getDecoratedLeft(child) + x;
                float bottom = parent.getLayoutManager().getDecoratedBottom(child) + top;
                float right = parent.getLayoutManager().getDecoratedRight(child) + x;
                if (shouldDrawDivider(position)) {
                    // The line sits in the extra pixel that getItemOffsets added under the row,
                    // one pixel above the decorated bottom.
                    c.drawLine(left, bottom - dividerHeight, right, bottom - dividerHeight, paint);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                // Views with no adapter position, such as rows being removed, get no extra space.
                outRect.set(0, 0, 0, 0);
                return;
            }
            if (shouldDrawDivider(position)) {
                outRect.set(outRect.left, outRect.top, outRect.right, outRect.bottom + dividerHeight);
            }

        }

        // no divider below the last row
        private boolean shouldDrawDivider(int position) {
            // Checked against the current, shrinking list. Example: with 3 rows, positions 0 and 1
            // get a divider, and position 2 and anything past the end do not.
            if (position >= accounts.size()) {
                return false;
            }
            return !(position == accounts.size() - 1);
        }
    }
}
