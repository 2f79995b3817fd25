/*
 * Drives GenerateActivity under Robolectric by typing text and submitting it with the Done action.
 * It then checks the QR image, the save button, the storage permission flow, the saved MediaStore
 * row and the toasts. Each test answers the storage request (code 2) itself by calling
 * onRequestPermissionsResult, and newestImage reads back what the save wrote.
 */
package com.pelmetia.qrcode

import android.Manifest
import android.content.ContentResolver
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.pelmetia.qrcode.activity.GenerateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** The newest MediaStore image row: display name, MIME type, relative path and pending flag. */
fun newestImage(resolver: ContentResolver): List<String> {
    // IS_PENDING is read as a string like the other columns, so a finished row gives the text "0".
    val columns = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING)
    // Sorting by _id descending puts the most recently inserted row first. The !! fails the test
    // if the query returns no cursor.
    resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "_id DESC")!!.use {
        assertTrue(it.moveToFirst())
        return columns.indices.map { i -> it.getString(i) }
    }
}

@RunWith(RobolectricTestRunner::class)
class GenerateActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sends the Done editor action after setting the text, since that action is what the tests
     * rely on to trigger encoding.
     */
    private fun GenerateActivity.type(text: String) {
        val editText = findViewById<EditText>(R.id.edit_text)!!
        editText.setText(text)
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun generated(text: String): GenerateActivity {
        val activity = Robolectric.buildActivity(GenerateActivity::class.java).setup().get()
        activity.type(text)
        return activity
    }

    private fun GenerateActivity.view(id: Int): View = findViewById(id)!!

    @Test
    fun doneEncodesTextAsQrCode() {
        val activity = generated("hello")

        // Reads the pixels back and decodes them with zxing, so the test checks the encoded
        // content and not just that some image appeared.
        val bitmap = ((activity.view(R.id.qr_image) as ImageView).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        assertEquals("hello", QRCodeReader().decode(image).text)
        assertEquals(View.VISIBLE, activity.view(R.id.save_button).visibility)
    }

    @Test
    fun blankOrTooLongTextClearsImageAndHidesSave() {
        // Tests one blank input and one of 3000 characters, which is more than the 2953 bytes the
        // largest QR version holds. Each case starts from a fresh activity that already shows a
        // code for hello.
        for (text in listOf("  ", "a".repeat(3000))) {
            val activity = generated("hello")
            activity.type(text)

            // The drawable stays a BitmapDrawable whose bitmap is null. If the drawable were
            // removed, this cast would throw.
            assertNull(((activity.view(R.id.qr_image) as ImageView).drawable as BitmapDrawable).bitmap)
            assertEquals(View.GONE, activity.view(R.id.save_button).visibility)
        }
    }

    @Test
    fun saveAsksForStorageThenWritesJpegToPictures() {
        // Marks external storage as mounted. The denial test below shows that a save without it
        // fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val activity = generated("hello")
        activity.view(R.id.save_button).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // Request code 2 is the storage request, as against 1 for the camera in the scan tests.
        assertEquals(2, request.requestCode)

        // Grants the request by hand, and that answer is what sets off the actual write.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val (name, mimeType, path, pending) = newestImage(activity.contentResolver)
        assertTrue(name.endsWith(".jpg"))
        // The image lands as a JPEG under Pictures/qrcode and is no longer pending once written.
        assertEquals(listOf("image/jpeg", "Pictures/qrcode", "0"), listOf(mimeType, path, pending))
        assertEquals(activity.getString(R.string.save_success, "qrcode"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unmountedStorageOrDenialGivesNoSave() {
        // The permission is granted but storage is never marked mounted here, so the click ends in
        // the save_failed toast.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = generated("hello")
        activity.view(R.id.save_button).performClick()
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast())

        // A denied answer to request 2 gives the permit_storage toast instead.
        activity.onRequestPermissionsResult(2, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.permit_storage), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rateDialogShowsAfterSaveOnThirdLaunch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Two earlier launches make generated() the third. No dialog may appear until a save
        // happens.
        repeat(2) { Robolectric.buildActivity(GenerateActivity::class.java).setup() }
        val activity = generated("hello")
        assertNull(ShadowDialog.getLatestDialog())

        activity.view(R.id.save_button).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun scanButtonClosesGenerateScreen() {
        val activity = generated("hello")
        activity.view(R.id.scan_button).performClick()

        assertTrue(activity.isFinishing)
    }
}
