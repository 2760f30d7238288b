/*
 * Holds one mutable string LiveData inside an AndroidViewModel, so the value outlives
 * configuration changes.
 */
package com.welretra.radella.ui.base

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

class WebOpViewModel(app: Application) : AndroidViewModel(app){
    val liveData = MutableLiveData<String>()
}
