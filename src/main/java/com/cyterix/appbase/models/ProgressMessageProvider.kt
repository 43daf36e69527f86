/*
 * Holds the current progress text for observers; showMessage posts it, so it can be called from
 * any thread, and null is passed through as a value.
 */
package com.cyterix.appbase.models

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class ProgressMessageProvider(application: Application): AndroidViewModel(application) {

    private val TAG = this::class.java.simpleName
    val liveProgressMessage = MutableLiveData<String?>()

    fun showMessage(msg: String?){
        liveProgressMessage.postValue(msg)
    }
}
