/*
 * Serializes database and IO work on one background HandlerThread started when the object
 * initializes; post runs a task inline when already on that thread, otherwise queues it.
 */
package com.cloud.sdk.commonutil.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/**
 * 操作数据库或IO流的工作线程，在此线程工作可以保证数据的线程问题。
 *
 * 使用这个线程，如果是在线程里面就直接操作
 * 不在线程里面交给此线程处理
 */
object DBWorkThread {
    private val WORK_THREAD_NAME = "h_db_work_thread"
    private val handlerThread: HandlerThread = HandlerThread(WORK_THREAD_NAME)
    private val handler: Handler

    init {
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    /**
     * 在此线程直接进入操作
     * 不在此线程交给此线程操作
     */
    fun post(runnable: Runnable?) {
        if (runnable != null) {
            // Running inline here keeps nested posts from waiting behind the queue.
            if (Looper.myLooper() == handlerThread.looper) {
                runnable.run()
            } else {
                handler.post(runnable)
            }
        }
    }

    /**
     * 延迟操作
     */
    fun postDelay(runnable: Runnable?, time: Long) {
        if (runnable != null) {
            // Queues even on the worker thread; time is in milliseconds.
            handler.postDelayed(runnable, time)
        }
    }
}
