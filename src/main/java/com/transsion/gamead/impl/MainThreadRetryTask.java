/*
 * Calls startLoad on the retry task's ad; NetStateRetryTask posts it to mainHandler from other
 * threads.
 */
package com.transsion.gamead.impl;

class MainThreadRetryTask implements Runnable {
    final NetStateRetryTask task;

    MainThreadRetryTask(NetStateRetryTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        //Escape from work thread
        task.observer.ad.startLoad();
    }
}
