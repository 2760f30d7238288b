/*
 * Records analytics events. Each Context extension gets the AppAnalytics for the application
 * context and forwards the call to an AppAnalytics extension. That extension returns early on null
 * or empty input. Otherwise it launches a coroutine on the AppAnalytics that builds an
 * AnalyticsEntity from a numeric event type and a Gson-serialized payload, then passes it to add.
 * Post and topic IDs are turned into strings and wrapped in a JSON array, while login and
 * face-chat payloads are serialized whole under a type supplied by the caller. Because the write
 * is launched, callers return before the event is stored.
 */
package com.sytavik.welretra.protocol.model

import android.content.Context
import com.sytavik.welretra.analytics.AppAnalytics
import com.sytavik.welretra.db.AnalyticsEntity
import com.sytavik.welretra.dto.LoginAbnormalEventData
import kotlinx.coroutines.launch

fun Context.analytics(): AppAnalytics = AppAnalytics.get(this.applicationContext)

fun Context.recommendPost(list: List<Post>?) = analytics().recommendPost(list)

/**
 * 推荐作品曝光
 */
fun AppAnalytics.recommendPost(list: List<Post>?) {
    if(list == null || list.isEmpty()) return
    launch {
        // Only the IDs are stored, as strings; for example, posts with postId 7 and 9 give the
        // payload ["7","9"].
        add(AnalyticsEntity.build(ctx, 1, gson.toJson(list.map { it.postId.toString() })))
    }
}

fun Context.playVideo(postId: Long) = analytics().playVideo(postId)

/**
 * 播放量
 */
fun AppAnalytics.playVideo(postId: Long) {
    launch {
        add(AnalyticsEntity.build(ctx, 2, gson.toJson(listOf(postId.toString()))))
    }
}

fun Context.playVideo90Percent(postId: Long) = analytics().playVideo90Percent(postId)

/**
 * 有效播放量（超过90%）
 */
private fun AppAnalytics.playVideo90Percent(postId: Long) {
    launch {
        add(AnalyticsEntity.build(ctx, 3, gson.toJson(listOf(postId.toString()))))
    }
}

fun Context.browserImagePost(post: Post?) = analytics().browserImagePost(post)

/**
 * 图片作品浏览
 */
private fun AppAnalytics.browserImagePost(post: Post?){
    if(post == null) return
    launch {
        add(AnalyticsEntity.build(ctx, 4, gson.toJson(listOf(post.postId.toString()))))
    }
}

/**
 * Receive and open share one helper and differ only in the type code passed to it.
 */
fun Context.pushReceive(rtype: String?) = analytics().push(101, rtype)

fun Context.pushOpen(rtype: String?) = analytics().push(102, rtype)

/**
 * 推送统计
 */
private fun AppAnalytics.push(type : Long, rtype: String?) {
    if(rtype == null) return
    launch {
        add(AnalyticsEntity.build(ctx, type, gson.toJson(listOf(rtype))))
    }
}

fun Context.topicOpen(topicId : Long) = analytics().topicOpen(topicId)

/**
 * 话题打开量
 */
fun AppAnalytics.topicOpen(topicId: Long) {
    launch {
        add(AnalyticsEntity.build(ctx, 150, gson.toJson(listOf(topicId.toString()))))
    }
}

fun Context.imLogin(loginAbnormalEventData : LoginAbnormalEventData?, type : Long) = analytics().imLogin(loginAbnormalEventData, type)

fun AppAnalytics.imLogin(loginAbnormalEventData : LoginAbnormalEventData?, type : Long) {
    loginAbnormalEventData ?: return
    launch {
        add(AnalyticsEntity.build(ctx, type, gson.toJson(loginAbnormalEventData)))
    }
}

fun <T> Context.imFaceChatEvent(data : T, type : Long) = analytics().imFaceChatEvent(data, type)

fun <T> AppAnalytics.imFaceChatEvent(data : T, type : Long) {
    // For a non-nullable T this check never fires, so only a null data skips the event.
    data ?: return
    launch {
        add(AnalyticsEntity.build(ctx, type, gson.toJson(data)))
    }
}
