package com.gartefen.fragments

import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog

open class RSDefaultFragment: Fragment() {

    private var _hasBeenLoaded: Boolean? = false
    private var showingError: Boolean? = false

    fun hasBeenLoaded(): Boolean {
        // Throws if setHasBeenLoaded was given null.
        return _hasBeenLoaded!!
    }

    fun setHasBeenLoaded(hasBeenLoaded: Boolean?) {
        _hasBeenLoaded = hasBeenLoaded
    }

    open fun isCurrentView() { }

    open fun scrollToTop() { }

    fun showError(error: String) {
        // At most one error dialog shows at a time; the flag clears when the dialog is cancelled,
        // by the Okay button, back or a tap outside.
        if (showingError == false) {
            showingError = true
            // Needs the fragment attached; context!! throws otherwise.
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage(error)
            builder.setCancelable(true)
            builder.setOnCancelListener { showingError = false }

            builder.setPositiveButton("Okay") { dialog, id ->
                dialog.cancel()
                showingError = false
            }
            builder.create().show()
        }
    }
}
