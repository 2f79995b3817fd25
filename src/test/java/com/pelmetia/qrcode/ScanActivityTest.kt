/*
 * Drives ScanActivity under Robolectric with a CodeScanner that reads the image file named by the
 * camera.frame system property. It does this each time its preview starts and decodes the image on
 * the main looper. Tests therefore write a QR PNG, set the property and idle the main looper
 * before reading the result view. Camera permission uses request code 1, and the activity is
 * expected to rescan three seconds after a result, but only while resumed.
 */
package com.pelmetia.qrcode

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.pelmetia.qrcode.activity.GenerateActivity
import com.pelmetia.qrcode.activity.ScanActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Clears camera.frame after each test, since a system property outlives the test and would
     * feed the next one an old code.
     */
    @After
    fun takeAwayCode() {
        System.clearProperty("camera.frame")
    }

    /** Puts a PNG of a QR code holding [text] in front of the camera stand-in. */
    private fun showCamera(text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        // Each set module is painted black and every other pixel white, giving a 200 by 200
        // picture the decoder can read back.
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val file = folder.newFile()
        ImageIO.write(image, "png", file)
        // The path is read only when a frame runs, so setting it after a result lets the next
        // rescan see a new code.
        System.setProperty("camera.frame", file.path)
    }

    private fun scanning(text: String): ActivityController<ScanActivity> {
        showCamera(text)
        // Granting the permission before setup lets the activity start scanning without waiting on
        // a permission answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(ScanActivity::class.java).setup()
        // startPreview only posts the frame to the main looper, so idling the looper is what
        // delivers the decode.
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun scanned(text: String) = scanning(text).get()

    private fun ScanActivity.view(id: Int): View = findViewById(id)!!

    private fun ScanActivity.resultText() = (view(R.id.scan_result_text) as TextView).text.toString()

    @Test
    fun launcherOpensScanScreenAndAsksForCamera() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(ScanActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(ScanActivity::class.java, launch).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        // Without the grant, the activity asks for CAMERA under request code 1.
        assertEquals(1, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
    }

    @Test
    fun grantedCameraStartsScanning() {
        showCamera("hello")
        val activity = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("hello", activity.resultText())
    }

    @Test
    fun deniedOrEmptyCameraAnswerToastsAndStartsNothing() {
        showCamera("hello")
        val activity = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        // A denial and an empty result array, as when the request is interrupted, are both treated
        // as refusal.
        for (answer in listOf(intArrayOf(PackageManager.PERMISSION_DENIED), intArrayOf())) {
            // Resets the toasts so each answer's own toast is checked, not one left over from the
            // first round.
            ShadowToast.reset()
            activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), answer)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(activity.getString(R.string.permit_storage), ShadowToast.getTextOfLatestToast())
        }
        // No scan ran after either answer, so the result text stays empty.
        assertEquals("", activity.resultText())
    }

    @Test
    fun scanShowsResultAndScansAgainThreeSecondsLater() {
        val activity = scanned("https://example.com/a")
        assertEquals("https://example.com/a", activity.resultText())
        // A bare URL shows the result panel together with the link button and line2.
        for (id in listOf(R.id.scan_result_view, R.id.link_button, R.id.line2)) assertEquals(View.VISIBLE, activity.view(id).visibility)

        // Words around a URL make the text no link.
        showCamera("see https://example.com/a")
        // The decode stopped the preview, so only the delayed restart three seconds later can read
        // the new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("see https://example.com/a", activity.resultText())
        for (id in listOf(R.id.link_button, R.id.line2)) assertEquals(View.GONE, activity.view(id).visibility)
    }

    @Test
    fun leavingScreenStopsRescanUntilResume() {
        val controller = scanning("first")
        // While paused, the three-second rescan must not read the second code. Resume restarts the
        // preview, and idling delivers it.
        controller.pause()

        showCamera("second")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("first", controller.get().resultText())
        controller.resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("second", controller.get().resultText())
    }

    @Test
    fun copyPutsResultOnClipboard() {
        val activity = scanned("hello")
        activity.view(R.id.copy_button).performClick()

        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("hello", clipboard!!.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun linkButtonViewsResultUri() {
        val activity = scanned("https://example.com/a")
        activity.view(R.id.link_button).performClick()

        // nextStartedActivity removes and returns the oldest intent the activity started.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://example.com/a"), intent.data)
    }

    @Test
    fun generateButtonOpensGenerateScreen() {
        val activity = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        activity.view(R.id.generate_button).performClick()

        assertEquals(GenerateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
