package com.pelmetia.qrcode

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.pelmetia.qrcode.activity.ScanActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start here, where Robolectric is the host: launches the manifest's launcher with the
 * camera permission granted, holding the picture named by -Dcamera.frame in front of the camera,
 * and prints what the scan screen shows. Not a test: run it by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The grant comes before setup, so the launch goes straight to scanning without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // Passing the launcher intent gives the activity the same intent that a launch from the
        // home screen would.
        val activity = Robolectric.buildActivity(ScanActivity::class.java, launch).setup().get()
        // Runs the frame that the scanner posted to the main looper, so the result is shown before
        // printing.
        shadowOf(Looper.getMainLooper()).idle()

        val text = activity.findViewById<TextView>(R.id.scan_result_text)!!.text
        println(if (text.isEmpty()) "Nothing was scanned." else "Scanned: $text")
        // isShown is true only if the view and all of its parents are visible.
        println("Link button shown: ${activity.findViewById<View>(R.id.link_button)!!.isShown}")
    }
}
