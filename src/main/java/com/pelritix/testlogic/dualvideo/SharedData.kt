package com.pelritix.testlogic.dualvideo

import com.pelritix.communicator.Result

/**
 * Results shared by the two camera fragments of a dual video test and their activity. The pair
 * result is built when the list holds two entries; testStarted is 1 while a run is going and 2
 * once its pair result was sent.
 */
object SharedData {
    @JvmField
    val list = ArrayList<Result>()

    private var testStarted = 0

    @Synchronized
    fun addItem(result: Result) {
        list.add(result)
    }

    @Synchronized
    fun getList(): ArrayList<Result> = list

    @Synchronized
    fun clearList() {
        list.clear()
    }

    @Synchronized
    fun setTestStarted(state: Int) {
        testStarted = state
    }

    @Synchronized
    fun isTestStarted(): Int = testStarted
}
