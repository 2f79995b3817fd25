/*
 * Checks ImageUsage's helpers on Robolectric: timestamp file names, choosing a compress format
 * from a Uri's name, reading EXIF, and saving a bitmap to MediaStore. Test images are written as
 * real files with javax.imageio and tagged with ExifInterface, so the reads go through genuine
 * JPEG data.
 */
package com.pelmetia.qrcode

import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import com.pelmetia.qrcode.usage.ImageUsage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ImageUsageTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val resolver = RuntimeEnvironment.getApplication().contentResolver

    /** A JPEG file whose EXIF names its camera's make. */
    private fun photo(): File {
        val file = folder.newFile("photo.jpg")
        // An 8 by 8 black JPEG is enough. saveAttributes rewrites the file with the Make tag
        // added.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file)
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_MAKE, "Acme"); saveAttributes() }
        return file
    }

    @Test
    fun fileNameIsTimestampWithExtensionOfFormat() {
        // Fourteen digits fit a year-to-second timestamp. PNG maps to .png and JPEG to .jpg.
        assertTrue(ImageUsage.fileName(Bitmap.CompressFormat.PNG).matches(Regex("\\d{14}\\.png")))
        assertTrue(ImageUsage.fileName(Bitmap.CompressFormat.JPEG).matches(Regex("\\d{14}\\.jpg")))
    }

    @Test
    fun toExtensionTypeReadsFileAndContentNames() = with(ImageUsage) {
        // Matching is case-sensitive, so a.JPG maps to null, as does a name with no extension.
        val expected = mapOf("a.png" to Bitmap.CompressFormat.PNG, "a.jpg" to Bitmap.CompressFormat.JPEG,
            "a.jpeg" to Bitmap.CompressFormat.JPEG, "a.JPG" to null, "a" to null)
        for ((name, format) in expected) assertEquals(name, format, Uri.fromFile(File("/x", name)).toExtensionType(resolver))

        val values = ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, "b.png") }
        // A content Uri carries no file name in its path, so the format has to come from the
        // DISPLAY_NAME column through the resolver.
        val content = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        assertEquals(Bitmap.CompressFormat.PNG, content.toExtensionType(resolver))
    }

    @Test
    fun getExifReadsImageOrGivesNull() {
        assertEquals("Acme", ImageUsage.getExif(resolver, Uri.fromFile(photo()))!!.getAttribute(ExifInterface.TAG_MAKE))
        // Both a null Uri and a missing file give null instead of throwing.
        assertNull(ImageUsage.getExif(resolver, null))
        assertNull(ImageUsage.getExif(resolver, Uri.fromFile(File(folder.root, "missing.jpg"))))
    }

    @Test
    fun saveWithSourceExifWritesPng() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)

        // save returns true on success, and the tagged photo's EXIF is passed in as the source.
        assertTrue(with(ImageUsage) { bitmap.save("qrcode", resolver, Bitmap.CompressFormat.PNG, ExifInterface(photo().path)) })
        val (name, mimeType) = newestImage(resolver)
        assertTrue(name.endsWith(".png"))
        assertEquals("image/png", mimeType)
    }
}
