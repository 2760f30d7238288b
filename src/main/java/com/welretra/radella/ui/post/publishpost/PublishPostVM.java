/*
 * Loads the post categories from the user config as soon as it is created and exposes them as
 * LiveData that PublishPostActivity observes. Finished posts are handed to the shared
 * PostPublishManager rather than uploaded here. The config subscription is registered through
 * addDisposable.
 */
package com.welretra.radella.ui.post.publishpost;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.ui.ApiAndroidViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.functions.Consumer;

import java.util.List;

public class PublishPostVM extends ApiAndroidViewModel {
    private MutableLiveData<Resource<List<AppConfig.PostCategory>>> categoriesLiveData;
    private MutableLiveData<Resource<SharedInstance>> resultLiveData;

    public PublishPostVM(Application application) {
        super(application);
        // Both LiveData objects are created before loadPostCategories, since the stream may post a
        // value at once.
        categoriesLiveData = new MutableLiveData<>();
        resultLiveData = new MutableLiveData<>();
        loadPostCategories();
    }

    private void loadPostCategories() {
        addDisposable(getWelretraApplication()
                .getUserConfig()
                .getConfig()
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(new Consumer<Resource<AppConfig.Config>>() {
                    @Override
                    public void accept(Resource<AppConfig.Config> configResource) {
                        handleConfig(configResource);
                    }

                    // Only a successful config with a non-null postcategory list posts that list;
                    // any other value keeps the config resource's status with null data, which the
                    // activity shows as progress or ignores.
                    public void handleConfig(Resource<AppConfig.Config> configResource) {
                        if (configResource != null && configResource.status == Status.SUCCESS && configResource.data.postcategory != null) {
                            PublishPostVM.this.categoriesLiveData.postValue(Resource.success(configResource.data.postcategory));
                        } else {
                            PublishPostVM.this.categoriesLiveData.postValue(Resource.copyWithData(configResource, (List<AppConfig.PostCategory>) null));
                        }
                    }
                }));
    }

    public MutableLiveData<Resource<List<AppConfig.PostCategory>>> getCategories() {
        return categoriesLiveData;
    }

    /**
     * Only queues the operation; the upload is left to PostPublishManager, so the activity can
     * finish right after calling this.
     */
    public void enqueuePost(PostOperation postOperation) {
        PostPublishManager.getInstance().addOperation(postOperation);
    }
}
