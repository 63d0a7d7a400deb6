/*
 * Interface exposing an Activity plus a dismiss call, given to MainView.attachActivity.
 */
package app.vr.presenter

import android.app.Activity

interface ActivityHolder {

    val activity: Activity

    fun dismiss()
}
