package com.welretra.radella.ui.base

/**
 * 利用 Kotlin Coroutine 的特性，使挂起函数等待组件生命周期变化的函数
 *
 */
