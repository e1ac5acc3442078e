/*
 * Both activity callbacks have empty bodies, so calling them has no effect.
 */
package ru.pelraro.util

import android.app.Activity

class ShopfullySdk {
    fun onActivityCreated(activity: Activity) {
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    }
}
