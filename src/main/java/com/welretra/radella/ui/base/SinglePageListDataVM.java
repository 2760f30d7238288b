/*
 * Adapts an endpoint that returns a whole list to the paged PageListDataVM by wrapping each list
 * response in a PageData.
 */
package com.welretra.radella.ui.base;

import android.app.Application;

import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.protocol.model.PageData;

import io.reactivex.Observable;

import java.util.List;

public abstract class SinglePageListDataVM<T> extends PageListDataVM<T> {
	public SinglePageListDataVM(Application application) {
		super(application);
	}

	@Override
	public Observable<ApiResponse<PageData<T>>> fetchPage(int page) {
		// The page number is ignored, so refresh and loadMore both call fetchList again.
		return fetchList().map((ApiResponse<List<T>> x) -> toPageResponse(x));
	}

	private static ApiResponse toPageResponse(ApiResponse response) {
		// Code and message are carried over as they are; only the data is wrapped.
		return new ApiResponse<>(response.getCode(), response.getMessage(),
									new PageData((List) response.getData()));
	}

	public abstract Observable<ApiResponse<List<T>>> fetchList();
}
