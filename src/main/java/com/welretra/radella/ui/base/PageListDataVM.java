/*
 * Loads numbered pages through the abstract fetchPage and publishes each Resource result to a
 * single LiveData that list screens observe. nextPage starts at 1 and advances only after a
 * successful load, so after an error loadMore asks for the same page again.
 */
package com.welretra.radella.ui.base;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;

import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.protocol.model.PageData;
import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.ui.ApiAndroidViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class PageListDataVM<T> extends ApiAndroidViewModel {
	private MutableLiveData<Resource<PageData<T>>> pageLiveData = new MutableLiveData<>();
	private int nextPage = 1;

	public PageListDataVM(Application application) {
		super(application);
	}

	public MutableLiveData<Resource<PageData<T>>> getPageLiveData() {
		return pageLiveData;
	}

	public void refresh() {
		loadPage(1);
	}

	public void loadMore() {
		loadPage(nextPage);
	}

	public void loadPage(int page) {
		// Results are moved to the main thread because onPageResult calls setValue, which must run
		// there.
		addDisposable(fetchPage(page)
				.compose(RxTransformers.applySchedulers())
				.compose(resultTransformer())
				.toFlowable(BackpressureStrategy.LATEST)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((Resource<PageData<T>> result) -> {
					onPageResult(page, result);
				}));
	}

	private void onPageResult(int page, Resource<PageData<T>> result) {
		if (result.status == Status.SUCCESS) {
			// For example, a successful refresh sets nextPage to 2, while a failed page 3 leaves
			// it at 3.
			nextPage = page + 1;
		}

		pageLiveData.setValue(result);
	}

	public abstract Observable<ApiResponse<PageData<T>>> fetchPage(int page);
}
