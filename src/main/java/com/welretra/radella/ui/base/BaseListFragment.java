/*
 * Shows a paged list in an MNRecyclerView that is fed by a PageListDataVM. Pull-to-refresh and the
 * footer's load-more callback call refresh or loadMore on the view model, which publishes each
 * result to a LiveData the fragment observes. The observer sends LOADING to footer updates,
 * SUCCESS to showPageData and ERROR to showError. The recycler view's refreshing flag decides
 * whether a result replaces the list or is appended to it. Subclasses supply the view model class
 * and register item types in configureAdapter.
 */
package com.welretra.radella.ui.base;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.PageData;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.silkroadpk.meelan.R;

import java.util.List;

public abstract class BaseListFragment<DATA, VM extends PageListDataVM> extends BaseEventFragment {
	protected MultiTypeAdapter adapter;
	protected MNRecyclerView recyclerView;
	protected View emptyView;
	private VM viewModel;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_base_list, container, false);
	}

	@Override
	protected void onViewReady(View contentView, Bundle savedInstanceState) {
		super.onViewReady(contentView, savedInstanceState);
		viewModel = getViewModel();
		emptyView = contentView.findViewById(R.id.empty_view);
		this.recyclerView = (MNRecyclerView) contentView.findViewById(R.id.recyclerview);
		createAdapter();
		setupRecyclerView(recyclerView);
		configureAdapter(adapter);
		recyclerView.setAdapter(adapter);
		// Observing comes last so that every result arrives after the adapter is attached. The
		// observer is bound to this fragment's lifecycle.
		viewModel.getPageLiveData().observe(this, createObserver());
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		// Each time the fragment becomes visible it reloads page 1.
		if (visible) {
			startRefresh();
		}
	}
	
	protected void startRefresh() {
		// The refreshing flag is set before the request, so that updateList replaces the items
		// instead of appending this result.
		recyclerView.setRefreshing(true);
		viewModel.refresh();
	}

	protected void createAdapter() {
		adapter = new MultiTypeAdapter();
	}

	private void loadMore() {
		viewModel.loadMore();
	}

	protected void setupRecyclerView(MNRecyclerView recyclerView) {
		recyclerView.setFooterLoadCallback(() -> loadMore());

		recyclerView.setRefreshHandler(() -> onRefresh());
	}

	private void onRefresh() {
		viewModel.refresh();
	}

	public MNRecyclerView getRecyclerView() {
		return recyclerView;
	}

	public VM getViewModel() {
		if (viewModel == null) {
			viewModel = createViewModel();
		}

		return viewModel;
	}

	protected VM createViewModel() {
		return ViewModelProviders.of(this).get(getViewModelClass());
	}

	protected abstract Class<VM> getViewModelClass();

	protected abstract void configureAdapter(MultiTypeAdapter adapter);

	public MultiTypeAdapter getAdapter() {
		return adapter;
	}

	protected void updateFooter() {
		// During a refresh the pull indicator already shows progress, so the footer is hidden.
		// Otherwise a load-more is running and the footer shows loading.
		if (recyclerView.isRefreshing()) {
			recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
		} else {
			recyclerView.setState(FooterCreator.FooterState.STATE_LOADING);
		}
	}

	/**
	 * Returning false makes the observer drop a SUCCESS result, leaving the list and footer
	 * unchanged.
	 */
	protected boolean isDataValid(PageData<DATA> pageData) {
		return true;
	}

	/* Subclasses may override this method to parse page data. */
	protected void showPageData(PageData<DATA> pageData) {
		// A non-zero isend marks the last page: isend 1 hides the footer, while isend 0 keeps
		// load-more enabled.
		updateList(pageData.list, pageData.isend != 0);
	}

	protected void updateList(List<DATA> list, boolean isEnd) {
		// The flag is read once before it is cleared; clearing it first would make a refresh
		// result be appended.
		boolean isRefreshing = recyclerView.isRefreshing();
		if (isRefreshing) {
			recyclerView.setRefreshing(false);
		}
		if (isRefreshing) {
			adapter.setItems(list);
		} else {
			// On the load-more path an empty adapter is filled with setItems, otherwise the page
			// goes at the end. For example, 20 items plus a 10-item page are inserted at position
			// 20, giving 30.
			if (adapter.getItemCount() == 0) {
				adapter.setItems(list);
			} else {
				adapter.insertItems(adapter.getItemCount(), list);
			}
		}

		if (isEnd) {
			recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
		} else {
			recyclerView.setState(FooterCreator.FooterState.STATE_LOAD_MORE);
		}

		// The check uses the adapter's total, so an empty load-more page keeps the existing rows,
		// while an empty refresh shows the empty view.
		if (adapter.getItemCount() <= 0) {
			showEmpty();
		} else {
			showContentView();
		}
	}

	protected void showError(String message) {
		showMessage(message);

		// Stops the pull indicator and resets the footer to load-more, so the user can trigger the
		// failed request again.
		if (recyclerView.isRefreshing()) {
			recyclerView.setRefreshing(false);
		}

		recyclerView.setState(FooterCreator.FooterState.STATE_LOAD_MORE);
	}

	public void showProgressDialog() {
		if (getActivity() instanceof LoginAwareActivity) {
			((LoginAwareActivity) getActivity()).showProgress();
		}
	}

	public void hideProgressDialog() {
		if (getActivity() instanceof LoginAwareActivity) {
			((LoginAwareActivity) getActivity()).hideProgress();
		}
	}

	protected Observer<Resource<PageData<DATA>>> createObserver() {
		return new Observer<Resource<PageData<DATA>>>() {
			@Override
			public void onChanged(Resource<PageData<DATA>> pageDataResource) {
				handleResult(pageDataResource);
			}

			public void handleResult(Resource<PageData<DATA>> result) {
				if (result == null) {
					recyclerView.setState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
					return;
				}

				switch (result.status) {
					case LOADING:
						updateFooter();
						break;

					case SUCCESS:
						if (!isDataValid(result.data)) {
							return;
						}

						showPageData(result.data);
						break;

					case ERROR:
						showError(result.message);
						break;

					default:
						break;
				}
			}
		};
	}

	public void showEmpty() {
		showEmptyView();
	}

	public void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
	}

	public void showContentView() {
		emptyView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
	}
}
