/*
 * Loads one special topic by id and publishes its loading state and result as Resource values on
 * topic, which SpecialTopicActivity observes.
 */
package com.welretra.radella.ui.topic

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import com.sytavik.welretra.api.CacheRegistry
import com.sytavik.welretra.link.SchedulerProvider
import com.sytavik.welretra.protocol.awaitResource
import com.sytavik.welretra.protocol.model.SpecialTopic
import com.sytavik.welretra.protocol.model.SpecialTopicParam
import com.sytavik.welretra.response.Resource
import com.sytavik.welretra.util.SingleLiveEvent
import com.welretra.radella.ui.AndroidCoroutineViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VM(app: Application) : AndroidCoroutineViewModel(app) {

    private val mutableTopic: MutableLiveData<Resource<SpecialTopic>> = SingleLiveEvent<Resource<SpecialTopic>>()
    val topic: MutableLiveData<Resource<SpecialTopic>> = mutableTopic

    /**
     * Each call publishes LOADING, runs the fetch on the io scheduler through withContext, and
     * then publishes whatever Resource awaitResource returned, so the observer receives every
     * outcome through that one value.
     */
    fun loadTopic(id: Long) {
        launch {
            mutableTopic.value = Resource.loading(null)
            val result = withContext(SchedulerProvider.ioScheduler()) {
                CacheRegistry.getPrimaryItem().fetchSpecialTopic(SpecialTopicParam(id)).awaitResource()
            }
            mutableTopic.value = result
        }
    }
}
