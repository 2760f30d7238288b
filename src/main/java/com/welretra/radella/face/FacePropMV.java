/*
 * Loads the prop list once, when the view model is created, and exposes it together with the last
 * fully downloaded prop as LiveData. downloadProp marks the PropInfo as downloading and saves its
 * file under FaceConfig's prop folder. It clears the mark on success or failure, and only on
 * success publishes the prop as current. After each flag change the list LiveData is set again to
 * its own value, so observers redraw rows whose state lives inside the shared PropInfo objects.
 */
package com.welretra.radella.face;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.sytavik.welretra.download.DownloadRequest;
import com.sytavik.welretra.download.FileDownloader;
import com.sytavik.welretra.protocol.model.PropInfo;
import com.sytavik.welretra.protocol.model.PropListResult;
import com.sytavik.welretra.protocol.model.PropParam;
import com.sytavik.welretra.util.AppUrlUtils;
import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.ui.ApiAndroidViewModel;

import java.util.List;

/**
 * The face props from the server, and their downloads into FaceConfig's prop folder. A prop is
 * "handled" while it downloads; once its file is in place it becomes the current prop.
 */
public class FacePropMV extends ApiAndroidViewModel {
    private final MutableLiveData<List<PropInfo>> props = new MutableLiveData<>();
    private final MutableLiveData<PropInfo> currentProp = new MutableLiveData<>();
    private final FileDownloader downloader = new FileDownloader();

    public FacePropMV(Application app) {
        super(app);
        // The subscription is added to the view model's disposables so it ends with the model; an
        // error is only printed and props keeps no value.
        addDisposable(getApiService().fetchProps(new PropParam())
                .compose(RxTransformers.<PropListResult>unwrapResponse(true))
                .subscribe(result -> props.setValue(result.config), Throwable::printStackTrace));
    }

    public LiveData<List<PropInfo>> getProps() {
        return props;
    }

    public LiveData<PropInfo> getCurrentProp() {
        return currentProp;
    }

    /**
     * Reads the flag that downloadProp sets and clears, so it is true only while that prop's
     * download is in flight.
     */
    public boolean isHandled(PropInfo propInfo) {
        return propInfo.isDownLoading;
    }

    public void downloadProp(Context context, final PropInfo propInfo) {
        DownloadRequest request = new DownloadRequest();
        request.url = AppUrlUtils.resolveUrl(propInfo.filedownurl);
        // The target path is the folder string followed directly by the file name; no separator is
        // added here.
        request.path = FaceConfig.getPropDir(context) + propInfo.filename;
        propInfo.isDownLoading = true;
        // Setting the same list again notifies observers even though only a field inside one
        // element changed.
        props.setValue(props.getValue());
        addDisposable(downloader.download(request, propInfo)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(done -> {
                    propInfo.isDownLoading = false;
                    props.setValue(props.getValue());
                    // Only a finished download makes the prop current; a failed one just returns
                    // the row to idle.
                    currentProp.setValue(propInfo);
                }, error -> {
                    propInfo.isDownLoading = false;
                    props.setValue(props.getValue());
                }));
    }
}
