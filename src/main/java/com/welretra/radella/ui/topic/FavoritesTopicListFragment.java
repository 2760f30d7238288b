/*
 * Lists the user's favorite topics page by page and lets a row be swiped away to unfavorite it. A
 * swipe calls onPageSelected, and VM.unfavoriteTopic then sends a favoriteTopic request. The
 * outcome comes back through the results LiveData, with the swiped TopicInfo as its data;
 * onLoadState removes that row on success or rebinds it on error. Refresh requests go through
 * refreshEvents: EventBus topic messages, hide and setLoading all post to it, and its observer
 * scrolls to the top and restarts paging.
 */
package com.welretra.radella.ui.topic;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.event.ValueMessage;
import com.sytavik.welretra.protocol.model.FavoritesTopicParam;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.protocol.model.TopicInfo;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.LoadingIndicator;
import com.welretra.radella.ui.base.PageListDataVM;
import com.welretra.radella.ui.base.PageSelectionListener;
import com.welretra.radella.ui.base.SwipeDeleteCallback;
import com.welretra.radella.ui.user.TopicSearchAdapter;
import com.silkroadpk.meelan.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoritesTopicListFragment extends BaseListFragment<TopicInfo, FavoritesTopicListFragment.VM> implements PageSelectionListener, LoadingIndicator {

  @Override public void onPageSelected(int pos) {
    // getAdapterPosition returns -1 when the holder no longer has a position, so the range check
    // drops such swipes.
    if (pos >= 0 && pos < adapter.getItemCount()) {
      TopicInfo v = (TopicInfo) adapter.getItem(pos);
      // The same TopicInfo is passed both as the request source and as the item echoed back, so
      // onLoadState can find the row by identity.
      getViewModel().unfavoriteTopic(v, v);
    }
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Paired with unregister in onDestroyView, so events arrive only while the view exists.
    EventBus.getDefault().register(this);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }

  @Override public void hide() {
    // Both hide and setLoading ignore their context and argument and only request a refresh.
    getViewModel().getRefreshEvents().setValue(SharedInstance.instance);
  }

  @Override public void setLoading(boolean loading) {
    getViewModel().getRefreshEvents().setValue(SharedInstance.instance);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onTopicEvent(ValueMessage event) {
    // The code is treated as bit flags: 0x1 or 0x10 triggers a refresh, so 0x11 and 0x10 match
    // while 0x2 does not.
    if ((event.getCode() & 1) != 0 ||
        (event.getCode() & 0x10) != 0
        ) {
      getViewModel().getRefreshEvents().setValue(SharedInstance.instance);
    }
  }

  @Override protected void onViewReady(View v, Bundle savedInstanceState) {
    super.onViewReady(v, savedInstanceState);
    recyclerView.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.background_gray));
    recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
    int color = v.getContext().getResources().getColor(R.color.line_divider_light_white);
    DividerItemDecoration divider = new DividerItemDecoration(color);
    divider.skipLastDivider();
    recyclerView.getInternalRecyclerView().addItemDecoration(divider);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // 48: swipe towards start or end
    SwipeDeleteCallback callback = new SwipeDeleteCallback(getContext(), 48) {
      @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // ItemTouchHelper leaves the swiped row off screen until the adapter is notified, which
        // onLoadState does on both success and error.
        onPageSelected(viewHolder.getAdapterPosition());
      }
    };
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
    itemTouchHelper.attachToRecyclerView(recyclerView.getInternalRecyclerView());

    // Both observers are tied to this fragment's lifecycle.
    getViewModel().getResults().observe(this, result -> onLoadState(result));
    getViewModel().getRefreshEvents().observe(this, instance -> onRefreshRequested(instance));
  }

  private void onLoadState(Resource<Object> result) {
    // LOADING shows the progress dialog, and every other status hides it.
    if (result.status == Status.LOADING) {
      showProgressDialog();
    } else {
      hideProgressDialog();
    }
    if (result.status == Status.ERROR) {
      ToastUtil.showToast(getActivity(), result.message);
      // Rebind the swiped row so it reappears while the topic stays a favorite.
      for (int i = 0; i < adapter.getItemCount(); i++) {
        // The == comparison matches only the exact object passed to unfavoriteTopic, not an equal
        // copy.
        if (adapter.getItem(i) == result.data) adapter.notifyItemChanged(i);
      }
    }
    if (result.status == Status.SUCCESS) {
      // result.data is the TopicInfo handed to unfavoriteTopic, so exactly the swiped row is
      // removed. Once adapter.getItemCount() is no longer positive, the empty view is shown.
      adapter.removeItem(result.data);
      if (adapter.getItemCount() <= 0) {
        showEmpty();
      }
    }
  }

  private void onRefreshRequested(SharedInstance instance) {
    // Scrolling to the top first keeps the reloaded first page in view.
    recyclerView.scrollToPosition(0);
    startRefresh();
  }

  @Override protected void configureAdapter(MultiTypeAdapter adapter) {
    TopicSearchAdapter delegate = new TopicSearchAdapter(this);
    delegate.setClickListener(this);
    adapter.addDelegate(delegate);
  }

  @Override protected Class<FavoritesTopicListFragment.VM> getViewModelClass() {
    return FavoritesTopicListFragment.VM.class;
  }

  public static class VM extends PageListDataVM<TopicInfo> {
    /**
     * Each value carries an unfavorite outcome, with the swiped item as its data.
     */
    private MutableLiveData<Resource<Object>> results = new SingleLiveEvent<>();
    /**
     * The value itself is ignored by onRefreshRequested; only its arrival matters.
     */
    private MutableLiveData<SharedInstance> refreshEvents = new SingleLiveEvent<>();

    public VM(Application application) {
      super(application);
    }

    @Override public io.reactivex.Observable<ApiResponse<PageData<TopicInfo>>> fetchPage(int pageIndex) {
      PageParam p = new PageParam();
      p.pageindex = pageIndex;
      // Each page asks for 10 topics; pageIndex comes from PageListDataVM's paging.
      p.pagesize = 10;
      return getApiService().fetchMyTopics(p);
    }

    MutableLiveData<SharedInstance> getRefreshEvents() {
      return refreshEvents;
    }

    LiveData<Resource<Object>> getResults() {
      return results;
    }

    void unfavoriteTopic(TopicInfo info, Object item) {
      FavoritesTopicParam p = new FavoritesTopicParam();
      p.topicname = info.name;
      p.topicid = info.tid;
      p.type = -1;
      // The subscriber runs on an io thread, so postResult uses postValue rather than setValue;
      // LATEST keeps only the newest item if the consumer falls behind.
      addDisposable(getApiService().favoriteTopic(p).compose(resultTransformer())
          .toFlowable(io.reactivex.BackpressureStrategy.LATEST)
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.schedulers.Schedulers.io())
          .subscribe(result -> postResult(item, result)));
    }

    private void postResult(Object item, Resource result) {
      // Attaches the swiped item to the result so the fragment can locate its row.
      results.postValue(Resource.copyWithData(result, item));
    }
  }
}
