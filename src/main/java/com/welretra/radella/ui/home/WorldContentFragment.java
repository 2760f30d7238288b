/*
 * Shows a search hot-word area with an activity banner. On lazy load, the fragment-scoped VM
 * requests activity items, filters them and posts the list to live data that onActivityCreated
 * observes. bindBanner then either sets up and starts the banner or hides its parent when the list
 * is empty. A banner tap opens a topic, post, web, lottery, music or special-topic screen
 * depending on the item's type, and setBannerAutoPlay lets a caller pause or resume rotation while
 * the banner is shown.
 */
package com.welretra.radella.ui.home;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytavik.welretra.lib.GlideApp;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.ActivityIdPlusName;
import com.sytavik.welretra.protocol.model.ActivityItem;
import com.sytavik.welretra.protocol.model.ContentOperationKt;
import com.sytavik.welretra.protocol.model.SearchActivityParamKt;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.util.AppUrlUtils;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.welretra.radella.ui.ApiAndroidViewModel;
import com.welretra.radella.ui.music.MusicDetailActivity;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;
import com.welretra.radella.ui.topic.SpecialTopicActivity;
import com.welretra.radella.ui.topic.TopicDetailActivity;
import com.welretra.radella.ui.user.SearchActivity;
import com.welretra.radella.ui.user.SearchHotWordView;
import com.welretra.radella.ui.web.WebLotteryActivity;
import com.welretra.radella.ui.web.WebOpActivity;
import com.silkroadpk.meelan.R;
import com.youth.banner.Banner;

import java.util.Collections;
import java.util.List;

public class WorldContentFragment extends BaseEventFragment {
  private Banner banner;
  private SearchHotWordView bannerAdapter;

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout root is cast to LinearLayout; the hot-word view attaches itself to it, and its
    // retry listener passes a keyword to openSearch.
    LinearLayout root = (LinearLayout) inflater.inflate(R.layout.search_hotword_fragment, container, false);
    banner = root.findViewById(R.id.banner);

    bannerAdapter = new SearchHotWordView(this, false);
    bannerAdapter.setRetryListener(this::openSearch);
    bannerAdapter.attachTo(root);

    return root;
  }

  private void openSearch(String keyword) {
    SearchActivity.launch(getActivity(), keyword);
  }

  @Override
  protected void onViewReady(View view, Bundle savedInstanceState) {
    super.onViewReady(view, savedInstanceState);
  }

  @Override
  protected void onLazyLoad() {
    super.onLazyLoad();
    // Each lazy load requests the banner items again and refreshes the hot words; the list arrives
    // later through the observer set in onActivityCreated.
    VM vm = ViewModelProviders.of(this).get(VM.class);
    vm.loadActivityItems();

    bannerAdapter.refresh();
  }

  @Override
  protected void onLazyReset() {
    super.onLazyReset();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    VM vm = ViewModelProviders.of(this).get(VM.class);
    // The observer is bound to this fragment's lifecycle, and each posted list redraws or hides
    // the banner.
    vm.getActivityItems().observe(this, this::bindBanner);
  }

  private void bindBanner(List<ActivityItem> items) {
    // The parent's visibility doubles as the has-items state that setBannerAutoPlay checks.
    if (items != null && items.size() > 0) {
      ((ViewGroup) banner.getParent()).setVisibility(View.VISIBLE);
      banner.setBannerStyle(1);
      banner.setIndicatorGravity(6);
      // Slides change every 3000 ms, and up to three pages are kept off screen on each side.
      banner.setDelayTime(3000);
      banner.setOffscreenPageLimit(3);
      banner.isAutoPlay(true);
      // The click handler keeps this call's list, so indexes are checked against the list that was
      // bound, not a later one.
      banner.setOnBannerListener(index -> onBannerClick(items, index));
      banner.setImageLoader(new com.youth.banner.loader.ImageLoader() {
        @Override
        public void displayImage(Context context, Object item, ImageView imageView) {
          String imageUrl = ((ActivityItem) item).getImageurl();
          GlideApp.with(context).load(AppUrlUtils.resolveUrl(imageUrl)).placeholderId(R.drawable.activity_default_bg).into(imageView);
        }
      });
      banner.setImages(items);
      banner.start();
    } else {
      ((ViewGroup) banner.getParent()).setVisibility(View.GONE);
    }
  }

  private void onBannerClick(List<ActivityItem> items, int index) {
    // Ignores out-of-range taps; with 4 items, any index of 4 or more does nothing.
    if (items.size() > index) {
      openActivityItem(items.get(index));
    }
  }

  private void openActivityItem(ActivityItem item) {
    // Each type number opens its own screen from the item's id, url or id-plus-name; a type not
    // listed here (for example 6) does nothing.
    switch (item.getType()) {
      case 1:
        // open topic detail
        ActivityIdPlusName topic = ContentOperationKt.idPlusName(item);
        TopicDetailActivity.startTopicDetail(topic.getName(), topic.getId());
        break;
      case 3:
        // open post detail
        PostDetailActivity.start(getContext(), ContentOperationKt.id(item).getId(), 0L);
        break;
      case 4:
        WebOpActivity.start(ContentOperationKt.url(item).getUrl());
        break;
      case 5:
        WebLotteryActivity.start(ContentOperationKt.url(item).getUrl());
        break;
      case 2:
        MusicDetailActivity.start(ContentOperationKt.id(item).getId());
        break;
      case 0:
        SpecialTopicActivity.navigate(ContentOperationKt.id(item).getId());
        break;
    }
  }

  /**
   * Returns before the banner has been created, and while its parent is hidden, so an empty banner
   * is never started or stopped.
   */
  public void setBannerAutoPlay(boolean isVisibleToUser) {
    if (banner == null) {
      return;
    }
    if (((ViewGroup) banner.getParent()).getVisibility() != View.VISIBLE) {
      return;
    }

    if (isVisibleToUser) {
      banner.startAutoPlay();
    } else {
      banner.stopAutoPlay();
    }
  }

  /**
   * Fragment-scoped model built with the Application. It loads activity items and posts one list
   * per load to activityItemsLiveData.
   */
  public static class VM extends ApiAndroidViewModel {
    private MutableLiveData<List<ActivityItem>> activityItemsLiveData = new SingleLiveEvent<>();

    public VM(Application app) {
      super(app);
    }

    LiveData<List<ActivityItem>> getActivityItems() {
      return activityItemsLiveData;
    }

    public void loadActivityItems() {
      // The request runs on the io scheduler, and the result is delivered on the main thread,
      // where setValue must be called.
      getApiService().searchActivities(SearchActivityParamKt.getSearchActivityConfig())
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(this::onActivityItems, this::onActivityItemsError);
    }

    private void onActivityItems(ApiResponse<List<ActivityItem>> response) {
      // A non-zero code, null data or an empty list each post an empty list, which hides the
      // banner. The filtered list can also be empty, with the same result.
      if (response.getCode() == 0 && response.getData() != null && response.getData().size() > 0) {
        ApiResponse<List<ActivityItem>> wrapper = ContentOperationKt.filterActivityType(response);
        // show at most six banner items
        if (wrapper.getData().size() > 6) {
          // subList gives the first six items of the filtered list.
          wrapper.setData(wrapper.getData().subList(0, 6));
        }
        activityItemsLiveData.setValue(wrapper.getData());
      } else {
        activityItemsLiveData.setValue(Collections.emptyList());
      }
    }

    private void onActivityItemsError(Throwable error) {
      // Errors post an empty list, so a failed load hides the banner instead of leaving stale
      // items.
      activityItemsLiveData.setValue(Collections.emptyList());
    }
  }
}
