/*
 * Checks and requests Android runtime permissions for camera and image storage. A public check
 * either runs the callback at once, when every permission in its array is already granted, or asks
 * the system for them. The grant outcome arrives in the activity's permission result callback,
 * which should pass its grantResults to permissionResult.
 */
package com.pelmetia.qrcode.usage

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat

object PermissionUsage {

    /**
     * Chosen once when the object is first used: READ_MEDIA_IMAGES from Android 13,
     * WRITE_EXTERNAL_STORAGE before that.
     */
    private val imagePermission: String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }

    fun checkStoragePermission(activity: Activity, requestCode: Int, callback: () -> Unit) {
        doPermissionCheck(
            activity, requestCode, arrayOf(imagePermission),
            callback
        )
    }

    fun checkCameraPermission(activity: Activity, requestCode: Int, callback: () -> Unit) {
        doPermissionCheck(
            activity, requestCode, arrayOf(Manifest.permission.CAMERA),
            callback
        )
    }

    /**
     * The callback is never run after a request; the caller must handle the result with the same
     * requestCode.
     */
    private fun doPermissionCheck(
        activity: Activity, requestCode: Int, permissionArray: Array<String>,
        callback: () -> Unit
    ) {
        val context = activity.applicationContext
        if (checkPermission(context, permissionArray)) {
            callback()
        } else {
            requestPermission(activity, requestCode, permissionArray)
        }
    }

    /**
     * Every permission must be granted; an empty array passes.
     */
    private fun checkPermission(context: Context, permissionArray: Array<String>): Boolean {
        for (permission in permissionArray) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun requestPermission(
        activity: Activity,
        requestCode: Int,
        permissionArray: Array<String>
    ) {
        ActivityCompat.requestPermissions(activity, permissionArray, requestCode)
    }

    fun permissionResult(grantResults: IntArray): Boolean {
        // An empty array, as delivered when the request is cancelled, counts as denied.
        if (grantResults.isEmpty()) return false
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }
}
