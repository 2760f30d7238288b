/*
 * Builds face-chat and IM-start report objects stamped with the current time, a country code, the
 * last known location and the network state. Each companion create function makes a fresh
 * MessageReporter and runs one private build method. The four build methods repeat the same steps
 * and differ only in the result type and the extra caller fields they pass through. The country
 * code comes from the SIM, then the mobile network, then the default locale. No state is kept
 * between calls, so the companion functions can be called in any order.
 */
package com.sytavik.welretra.dto

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.sytavik.accountkit.internal.util.PermissionUtil
import com.sytavik.welretra.BuildConfig
import com.sytavik.welretra.util.LocationUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * 消息上报
 */

class MessageReporter {
  companion object {
    @JvmStatic
    fun createImStartEvent(ctx: Context, imStartId: String, useId: Long, processTime: Long, errorCode: Int, errorStr: String?): LoginAbnormalEventData {
      return MessageReporter().run {
        buildImStartEvent(ctx, imStartId, useId, processTime, errorCode, errorStr)
      }
    }


    @JvmStatic
    fun createAbnormalEvent(ctx: Context, channelId: String, fromUserId: Long, toUserId: Long, faceType: Int, errorCode: Int, errorStr: String?): IMFaceChatEventAbnormalData {
      return MessageReporter().run {
        buildAbnormalEvent(ctx, channelId, fromUserId, toUserId, faceType, errorCode, errorStr)
      }
    }

    @JvmStatic
    fun createSimpleEvent(ctx: Context, channelId: String?, fromUserId :Long, toUserId: Long, faceType: Int):FaceChatEventData{
      return MessageReporter().run {
        buildSimpleEvent(ctx, channelId, fromUserId, toUserId, faceType)
      }

    }

    @JvmStatic
    fun createExtraEvent(ctx: Context, channelId: String, fromuserId: Long, touserId: Long, facetype: Int, v: Long):FaceChatConnectedEventData{
      return MessageReporter().run {
        buildExtraEvent(ctx, channelId, fromuserId, touserId, facetype, v)
      }
    }

    /**
     * Returns a new random version-4 UUID as a string in the usual hyphenated hex form.
     */
    @JvmStatic
    fun generateUuid() = MessageReporter().randomUuid()

    /**
     * True only when an active network exists and reports itself available; when there is no
     * active network it returns false.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context)= MessageReporter().checkNetworkAvailable(context)
  }

  fun randomUuid() = UUID.randomUUID().toString()

  //格式化时间
  fun formatTime(time: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(time))


  /**
   * Reads the active network from ConnectivityManager; the result is null when no network is
   * active, and every caller treats null as not connected.
   */
  @SuppressLint("ServiceCast")
  fun getNetworkInfo(context: Context): NetworkInfo? {
    val cManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return cManager.activeNetworkInfo
  }

  fun checkNetworkAvailable(context: Context) = getNetworkInfo(context)?.isAvailable ?: false

  //获取CountryCode
  fun getCountryCode(context: Context): String {
    // Each source is tried in order, and an empty result moves on to the next one. Example:
    // without READ_PHONE_STATE and with a network ISO of "sa", the result is "SA".
    var country = ""
    val code = getSimCountryCode(context)

    if (!TextUtils.isEmpty(code)) {
      country = code
    } else {
      val nCode = getCountryCodeFromNetwork(context)

      country = if (!TextUtils.isEmpty(nCode)) {
        nCode
      } else {
        getLocaleCountryCode()
      }
    }
    return country
  }

  private fun getCountryCodeFromNetwork(context: Context): String {
    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // A null networkCountryIso yields an empty string, so getCountryCode falls back to the locale.
    val networkCountryIso = tm?.networkCountryIso
    return if (networkCountryIso == null) {
      ""
    } else run {
      val nCode = networkCountryIso.trim().toUpperCase(Locale.US)
      // Three-letter SAU and PAK become SA and PK. Any other value is returned trimmed and
      // upper-cased, so " pk " becomes "PK".
      val countryCode = if (nCode == "SAU") "SA" else nCode
      if (countryCode == "PAK") "PK" else countryCode
    }
  }

  private fun getLocaleCountryCode(): String {
    val locale = Locale.getDefault() ?: return ""
    val countryCode = locale.country
    return when {
      // An empty locale country falls back by build flavor: meelan gives PK, welretra gives SA,
      // and any other flavor gives an empty string.
      TextUtils.isEmpty(countryCode) -> when {
        BuildConfig.FLAVOR == "meelan" -> "PK"
        BuildConfig.FLAVOR == "welretra" -> "SA"
        else -> ""
      }
      else -> countryCode.toUpperCase(Locale.US)
    }
  }

  /**
   * 从sim卡获取country code
   */
  private fun getSimCountryCode(context: Context): String {
    // Without READ_PHONE_STATE the SIM is skipped and an empty string is returned. Any exception
    // from TelephonyManager also yields an empty string, so getCountryCode moves on to the network
    // source.
    return if (!PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
      ""
    } else (try {
      val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
      // Unlike the network path, the SIM value is only upper-cased; it is not trimmed or mapped
      // from three letters.
      tm?.simCountryIso?.toUpperCase(Locale.US) ?: ""
    } catch (expt: Exception) {
      ""
    })
  }

  /**
   * The timestamp goes through formatTime as yyyy-MM-dd HH:mm:ss in the device's default time
   * zone.
   */
  private fun buildSimpleEvent(context: Context, channelId: String?, fromUserId: Long, toUserId: Long, faceType: Int): FaceChatEventData {
    //获取时间戳
    val mCurrentTime = System.currentTimeMillis()
    //获取CountryCode
    val mCountryCode = getCountryCode(context)
    //位置
    val mLocation = LocationUtils.getBestLastKnownLocation(context)
    //地址
    var mAddress: String? = null
    //经 纬度
    var mLatitude = 0.0
    var mLongitude = 0.0
    // Without a location, the address stays null and latitude and longitude stay 0.0, so
    // coordinates of 0,0 in a report mean no location was known.
    if (mLocation != null) {
      mAddress = LocationUtils.getStreetName(context, mLocation)
      mLatitude = mLocation.latitude
      mLongitude = mLocation.longitude
    }
    //网络是否连接
    val netWorkInfo = getNetworkInfo(context)
    var isNetWorkConnected = false
    if (netWorkInfo != null) {
      isNetWorkConnected = netWorkInfo.isAvailable
    }
    var nType = -1
    // The type is read only when the network is available. Example: a present but unavailable
    // network gives isNetWorkConnected false and type -1.
    if (netWorkInfo != null && isNetWorkConnected) {
      nType = netWorkInfo.type
    }
    // The arguments are positional, so their order must match the FaceChatEventData constructor.
    return FaceChatEventData(channelId, fromUserId, toUserId, faceType,
        formatTime(mCurrentTime), mCountryCode, mLatitude, mLongitude, mAddress,
        isNetWorkConnected, nType)
  }

  /**
   * Uses the same steps as buildSimpleEvent, but the address starts as an empty string rather than
   * null, so LoginAbnormalEventData gets empty text when no location is found.
   */
  private fun buildImStartEvent(context: Context, id: String, userId: Long, processTime: Long, errorCode: Int, errorStr: String?): LoginAbnormalEventData {
    //获取时间戳
    val mCurrentTime = System.currentTimeMillis()
    //获取CountryCode
    val mCountryCode = getCountryCode(context)
    //位置
    val mLocation = LocationUtils.getBestLastKnownLocation(context)
    //地址
    var mAddress = ""
    //经 纬度
    var mLatitude = 0.0
    var mLongitude = 0.0
    if (mLocation != null) {
      mAddress = LocationUtils.getStreetName(context, mLocation)
      mLatitude = mLocation.latitude
      mLongitude = mLocation.longitude
    }
    //网络是否连接
    val netWorkInfo = getNetworkInfo(context)
    var isNetWorkConnected = false
    if (netWorkInfo != null) {
      isNetWorkConnected = netWorkInfo.isAvailable
    }
    var nType = -1
    if (netWorkInfo != null && isNetWorkConnected) {
      nType = netWorkInfo.type
    }
    // The caller's id, userId, processTime, errorCode and errorStr come before the shared time,
    // country, location and network fields.
    return LoginAbnormalEventData(id, userId, processTime, errorCode,
        errorStr,
        formatTime(mCurrentTime), mCountryCode, mLatitude, mLongitude, mAddress,
        isNetWorkConnected, nType)
  }


  /**
   * errorCode is sent as errcode and errorStr as errstr.
   */
  private fun buildAbnormalEvent(context: Context, channelId: String, fromUserId: Long, toUserId: Long, faceType: Int, errorCode: Int, errorStr: String?): IMFaceChatEventAbnormalData {
    //获取时间戳
    val mCurrentTime = System.currentTimeMillis()
    //获取CountryCode
    val mCountryCode = getCountryCode(context)
    //位置
    val mLocation = LocationUtils.getBestLastKnownLocation(context)
    //地址
    var mAddress: String? = null
    //经 纬度
    var mLatitude = 0.0
    var mLongitude = 0.0
    if (mLocation != null) {
      mAddress = LocationUtils.getStreetName(context, mLocation)
      mLatitude = mLocation.latitude
      mLongitude = mLocation.longitude
    }
    //网络是否连接
    val netWorkInfo = getNetworkInfo(context)
    var isNetWorkConnected = false
    if (netWorkInfo != null) {
      isNetWorkConnected = netWorkInfo.isAvailable
    }
    var nType = -1
    if (netWorkInfo != null && isNetWorkConnected) {
      nType = netWorkInfo.type
    }
    // The error code and text go last, matching the errCode and errStr parameters of
    // IMFaceChatEventAbnormalData.
    return IMFaceChatEventAbnormalData(channelId, fromUserId, toUserId, faceType,
        formatTime(mCurrentTime), mCountryCode, mLatitude, mLongitude, mAddress,
        isNetWorkConnected, nType, errorCode, errorStr)
  }


  /**
   * Uses the same steps as buildSimpleEvent; joinChannel2FaceTime is passed through unchanged as
   * the last constructor argument.
   */
  private fun buildExtraEvent(context: Context, channelId: String, fromUserId: Long, toUserId: Long, faceType: Int, joinChannel2FaceTime: Long): FaceChatConnectedEventData {
    //获取时间戳
    val mCurrentTime = System.currentTimeMillis()
    //获取CountryCode
    val mCountryCode = getCountryCode(context)
    //位置
    val mLocation = LocationUtils.getBestLastKnownLocation(context)
    //地址
    var mAddress: String? = null
    //经 纬度
    var mLatitude = 0.0
    var mLongitude = 0.0
    if (mLocation != null) {
      mAddress = LocationUtils.getStreetName(context, mLocation)
      mLatitude = mLocation.latitude
      mLongitude = mLocation.longitude
    }
    //网络是否连接
    val netWorkInfo = getNetworkInfo(context)
    var isNetWorkConnected = false
    if (netWorkInfo != null) {
      isNetWorkConnected = netWorkInfo.isAvailable
    }
    var nType = -1
    if (netWorkInfo != null && isNetWorkConnected) {
      nType = netWorkInfo.type
    }
    return FaceChatConnectedEventData(channelId, fromUserId, toUserId, faceType,
        formatTime(mCurrentTime), mCountryCode, mLatitude, mLongitude, mAddress,
        isNetWorkConnected, nType, joinChannel2FaceTime)

  }


}
