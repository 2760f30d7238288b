/*
 * Lists users near the device's location, with the current user removed. A location helper reports
 * updates. A status carrying a location stores its coordinates on the view model and, for the
 * first one, clears the list and refreshes. Other statuses, while no location is kept, replace the
 * list with a single GPS guide row. The view model's permissionGranted value is handed to the
 * guide row, and any non-null value posted to it requests location permission again, which either
 * restarts location or shows the guide in its denied state. lastLocation and locationLoaded decide
 * between the user list and the guide.
 */
package com.welretra.radella.ui.user;

import android.Manifest;
import android.app.Application;
import android.arch.lifecycle.Observer;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.lib.util.LocationApi;
import com.sytavik.welretra.lib.util.LocationFactory;
import com.sytavik.welretra.lib.util.PermissionRequester;
import com.sytavik.welretra.protocol.model.NearbyUser;
import com.sytavik.welretra.protocol.model.NearbyUserParam;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.UserWithQuickView;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.helper.DividerFactory;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PageListDataVM;
import com.welretra.radella.ui.user.follow.FollowActions;
import com.welretra.radella.ui.user.follow.FollowButtonStates;
import com.welretra.radella.ui.user.follow.QuickViewAdapter;
import com.welretra.radella.ui.user.follow.UserEvents;
import com.welretra.radella.ui.user.follow.UserFollowBinder;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PeopleNearbyUserFragment extends BaseListFragment<NearbyUser, PeopleNearbyUserFragment.PeopleNearbyUserVM> {

    private UserFollowBinder adapter3;
    private LocationApi locationHelper;

    /**
     * The last value passed to updateLocation, possibly null. While it is null, the GPS guide may
     * replace the list and fetched pages are dropped; once it is set, further fixes only update
     * the coordinates.
     */
    private Location lastLocation;
    /**
     * True while the guide row is shown and false once loadMore starts a fetch. setUserVisibleHint
     * restarts location while it is true, even when the page becomes hidden.
     */
    private boolean locationLoaded = false;

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        recyclerView.setLoadEnabled(false);
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        DividerItemDecoration divider = DividerFactory.createDivider(getContext());
        divider.skipLastDivider();
        recyclerView.getInternalRecyclerView().addItemDecoration(divider);

        adapter3 = FollowActions.createFollowBinder(this, getViewModel().itemModel);

        // Null is ignored, but true and false alike call onRefresh, which asks for permission
        // again.
        getViewModel().permissionGranted.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean granted) {
                onPermissionChanged(granted);
            }

            public void onPermissionChanged(Boolean granted) {
                if (granted != null) {
                    onRefresh();
                }
            }
        });

        locationHelper = LocationFactory.createFallbackLocationApi(getContext(), this);
        locationHelper.getLocationResult().observe(this, new Observer<LocationFactory.LocationUpdate>() {
            @Override
            public void onChanged(LocationFactory.LocationUpdate locationUpdate) {
                handleLocationUpdate(locationUpdate);
            }

            public void handleLocationUpdate(LocationFactory.LocationUpdate update) {
                if (update == null) return;
                // statuses 1 and 3 carry a location, any other one shows the GPS guide
                switch (update.status) {
                    case 1:
                    case 3:
                        updateLocation(update.location);
                        break;
                    default:
                        if (lastLocation == null) {
                            // Example: status 2 with no kept location gives loadNextPage(2), one
                            // guide row with status 2 and denied false. The same status after a
                            // fix leaves the user list as it is.
                            loadNextPage(update.status);
                        }
                }
            }
        });
        // A page shown from the start (its own screen, or the tab a link opens) locates now: the
        // hint came before the view, and so locationHelper, existed.
        if (getUserVisibleHint()) {
            locationHelper.restart();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isvisible) {
        super.setUserVisibleHint(isvisible);
        // The pager sets the hint before the view, and so locationHelper, exists.
        if ((isvisible | locationLoaded) && locationHelper != null) {
            locationHelper.restart();
        }
    }

    @Override
    protected void configureAdapter(MultiTypeAdapter adapter) {
        QuickViewAdapter delegate = new QuickViewAdapter();
        delegate.callbacks = FollowButtonStates.createDefault();
        delegate.events = getViewModel().itemModel;
        adapter.addDelegate(delegate);

        GpsGuideAdapter gpsGuideAdapter = new GpsGuideAdapter();
        gpsGuideAdapter.permissionState = getViewModel().permissionGranted;
        adapter.addDelegate(gpsGuideAdapter);
    }

    @Override
    protected Class<PeopleNearbyUserVM> getViewModelClass() {
        return PeopleNearbyUserVM.class;
    }

    private void onRefresh() {
        // Either fine or coarse location is enough. If granted, location restarts; if denied, the
        // guide shows with status 0 and the denied flag; an error is shown through showError.
        new PermissionRequester(getActivity())
                .requestAnyGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new io.reactivex.Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        onPermissionResult(aBoolean);
                    }

                    public void onPermissionResult(Boolean granted) {
                        if (granted) {
                            locationHelper.restart();
                        } else {
                            loadPage(0, true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Example: the first non-null fix sets latitude and longitude and, since lastLocation is still
     * null, calls loadMore; a second fix only moves the coordinates used by later fetches. A null
     * location leaves the coordinates but resets lastLocation to null, so a later failed status
     * can show the guide again.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            getViewModel().latitude = location.getLatitude();
            getViewModel().longitude = location.getLongitude();

            if (lastLocation == null) {
                loadMore();
            }
        }
        lastLocation = location;
    }

    /**
     * Replaces all rows with one GpsState row and sets locationLoaded, which setUserVisibleHint
     * uses to retry location.
     */
    private void loadPage(int status, boolean denied) {
        locationLoaded = true;
        List list = new ArrayList();
        GpsGuideAdapter.GpsState gpsState = new GpsGuideAdapter.GpsState(status);
        gpsState.denied = denied;
        list.add(gpsState);
        adapter.setItems(list);
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
    }

    private void loadNextPage(int status) {
        loadPage(status, false);
    }

    private void loadMore() {
        // Empties the list, removing any guide row, before the view model refetches from its
        // current coordinates.
        locationLoaded = false;
        adapter.setItems((List) null);
        getViewModel().refresh();
    }

    @Override
    protected void updateList(List<NearbyUser> pageList, boolean cached) {
        // Until a place is kept the list is the GPS guide: a page fetched without one (at 0,0)
        // does not replace it.
        if (lastLocation == null) {
            recyclerView.setRefreshing(false);
            return;
        }
        long uid = SessionManager.fromContext(getContext()).getCurrentUid();
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked. Every entry whose userid equals the current uid is removed.
        for (int i = pageList.size() - 1; i >= 0; --i) {
            UserWithQuickView it = pageList.get(i);
            if (it.userid == uid) {
                pageList.remove(i);
            }
        }
        super.updateList(pageList, cached);
    }


    /**
     * latitude and longitude stay 0.0 until updateLocation sets them; fetchPage reads them each
     * time it builds a request.
     */
    public static class PeopleNearbyUserVM extends PageListDataVM<NearbyUser> {
        public double latitude;
        public double longitude;
        public UserEvents itemModel = new UserEvents();
        /**
         * Starts with no value, so the observer in onViewCreated fires only once something posts
         * one.
         */
        public android.arch.lifecycle.MutableLiveData<Boolean> permissionGranted = new android.arch.lifecycle.MutableLiveData<>();

        public PeopleNearbyUserVM(Application application) {
            super(application);
        }

        @Override
        public io.reactivex.Observable<ApiResponse<PageData<NearbyUser>>> fetchPage(int pageIndex) {
            NearbyUserParam param = new NearbyUserParam();
            param.latitude = latitude;
            param.longitude = longitude;
            param.pageindex = pageIndex;
            return CacheRegistry.getPrimaryItem().fetchNearbyUsers(param);
        }
    }

}
