/*
 * Exposes RxJava's io scheduler and the Android main thread as coroutine dispatchers. Each is
 * created once, when the object is first used, so coroutines run on Rx's threads.
 */
package com.sytavik.welretra.link

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.asCoroutineDispatcher

object SchedulerProvider {

  private val io = Schedulers.io().asCoroutineDispatcher()
  private val computation = Schedulers.computation().asCoroutineDispatcher()
  private val ui = AndroidSchedulers.mainThread().asCoroutineDispatcher()

  fun ioScheduler() = io

  fun mainScheduler() = ui

}
