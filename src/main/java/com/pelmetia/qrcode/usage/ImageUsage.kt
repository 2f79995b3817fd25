/*
 * Saves a Bitmap as a PNG or JPEG image in shared storage and registers it with MediaStore, and
 * reads Exif data and image formats back from URIs. On Android Q and later, save inserts a pending
 * MediaStore row, writes the compressed bytes through its file descriptor, clears the pending flag
 * and then writes Exif through a second descriptor. Older versions write a plain file under the
 * external storage root, insert its path into MediaStore and save Exif by file path. In both
 * paths, a fresh date, time and size from setExif are combined with listed tags copied from an
 * optional source ExifInterface, such as one obtained from getExif.
 */
package com.pelmetia.qrcode.usage

import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.format.DateFormat
import android.util.Size

import androidx.annotation.RequiresApi
import androidx.exifinterface.media.ExifInterface

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

object ImageUsage {

    /**
     * Passed to every compress call; PNG is lossless and ignores the quality value.
     */
    private const val SAVE_QUALITY = 95

    /**
     * 画像の保存
     */
    fun Bitmap.save(
        folderName: String,
        contentResolver: ContentResolver,
        compressFormat: Bitmap.CompressFormat,
        exif: ExifInterface?
    ): Boolean {
        // Unmounted or read-only storage returns false before any directory or MediaStore row is
        // created.
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) return false

        // Q and later write through MediaStore with RELATIVE_PATH; older versions use a direct
        // file path.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveOverQ(folderName, contentResolver, compressFormat, exif)
        } else {
            savePreQ(folderName, contentResolver, compressFormat, exif)
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun Bitmap.saveOverQ(
        folderName: String,
        contentResolver: ContentResolver,
        compressFormat: Bitmap.CompressFormat,
        exif: ExifInterface?
    ): Boolean {

        // Its string becomes RELATIVE_PATH, so folderName "QR" yields "Pictures/QR".
        val appPath = File(Environment.DIRECTORY_PICTURES + "/" + folderName)
        if (!appPath.exists()) appPath.mkdirs()

        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName(compressFormat))
        values.put(MediaStore.MediaColumns.MIME_TYPE, toMimeType(compressFormat))
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, appPath.toString())
        // The row stays pending, hidden from other apps, until the bytes are written and the
        // update below sets it to 0.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1)

        // A failed insert returns false with nothing to clean up.
        val uri = contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values
        ) ?: return false
        // Every failure after insert deletes the pending row.
        val openFD = contentResolver.openFileDescriptor(uri, "w")
        val fd = openFD?.fileDescriptor ?: run {
            contentResolver.delete(uri, null, null)
            return false
        }
        val fos = FileOutputStream(fd)
        try {
            // A false from compress means the encoder failed.
            if (!compress(compressFormat, SAVE_QUALITY, fos)) {
                contentResolver.delete(uri, null, null)
                return false
            }
            // Clearing the values means the update changes only IS_PENDING, not the name, type or
            // path.
            values.clear()
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            contentResolver.update(uri, values, null, null)
            // Flushes the written bytes to storage before the descriptor is reopened in writeExif.
            fd.sync()

            //EXIFの準備＆書き込み
            writeExif(contentResolver, uri, exif, Size(width, height))
        } catch (e: Exception) {
            // Any exception, including one from update or sync, removes the half-written row.
            contentResolver.delete(uri, null, null)
            return false
        } finally {
            // Closes the stream and its descriptor on every path, including the early false
            // return.
            fos.close()
            openFD.close()
        }
        // writeExif swallows its own errors, so a failed Exif write still returns true.
        return true
    }

    @Suppress("DEPRECATION")
    private fun Bitmap.savePreQ(
        folderName: String,
        contentResolver: ContentResolver,
        compressFormat: Bitmap.CompressFormat,
        exif: ExifInterface?
    ): Boolean {
        // The folder sits directly under the external storage root, not under Pictures as on Q and
        // later.
        val directory =
            File(Environment.getExternalStorageDirectory().path + "/" + folderName + "/")
        // If the folder can't be created, FileOutputStream below throws and the IOException
        // handler returns false.
        if (!directory.exists()) directory.mkdir()
        // Only IOException is caught here; other exceptions propagate to the caller.
        return try {
            //保存処理
            val file = File(directory.toString(), fileName(compressFormat))
            // A failed encode returns false before the database insert.
            if (!FileOutputStream(file).use { compress(compressFormat, SAVE_QUALITY, it) }) return false

            //保存したデータをDBに登録
            registerDatabase(file.absolutePath, contentResolver, compressFormat)

            //EXIFの準備＆書き込み
            val mExif = ExifInterface(file.toString())
            // Stamps the current time and bitmap size first, so tags copied next can override only
            // the listed ones.
            setExif(mExif, Size(width, height))
            // copyExif ends with saveAttributes, which is the only step on this path that writes
            // the Exif to the file, even when exif is null.
            copyExif(exif, mExif)

            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Inserts a row that points at an existing file through the "_data" column; the returned Uri
     * is ignored and nothing is checked.
     */
    private fun registerDatabase(
        file: String, contentResolver: ContentResolver,
        compressFormat: Bitmap.CompressFormat
    ) {
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, toMimeType(compressFormat))
        contentValues.put("_data", file)
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
    }


    /**
     * Anything other than PNG, such as WEBP, maps to JPEG, matching the extension chosen in
     * fileName.
     */
    private fun toMimeType(format: Bitmap.CompressFormat) = when (format) {
        Bitmap.CompressFormat.PNG -> "image/png"
        else -> "image/jpeg"
    }

    /**
     * The name is the local time to the second: 14 digits plus ".png" or ".jpg". Saves within the
     * same second get the same name.
     */
    fun fileName(compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): String {
        val fileName = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance()).toString()
        return when (compressFormat) {
            Bitmap.CompressFormat.PNG -> "$fileName.png"
            else -> "$fileName.jpg"
        }
    }

    /**
     * Matching is case-sensitive and uses the last dot, so "a.tar.png" gives PNG, while "a.JPG" or
     * a name without a dot gives null.
     */
    fun Uri?.toExtensionType(contentResolver: ContentResolver): Bitmap.CompressFormat? {
        this ?: return null
        val fileName = getFileName(contentResolver) ?: return null
        val index = fileName.lastIndexOf(".")
        if (index == -1) return null
        return when (fileName.substring(index + 1)) {
            "png" -> Bitmap.CompressFormat.PNG
            "jpg", "jpeg" -> Bitmap.CompressFormat.JPEG
            else -> null
        }
    }

    /**
     * Only file and content schemes are handled; any other scheme, or a file URI without a path,
     * yields null.
     */
    private fun Uri.getFileName(contentResolver: ContentResolver): String? {
        return when (scheme) {
            "file" -> File(path ?: return null).name
            "content" -> {
                var fileName: String? = null
                // A null cursor or an empty result leaves fileName null.
                val cursor = contentResolver.query(
                    this,
                    arrayOf(MediaStore.Images.Media.DISPLAY_NAME),
                    null,
                    null,
                    null
                )
                cursor?.let {
                    if (it.moveToFirst()) {
                        fileName =
                            it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME))
                    }
                    it.close()
                }
                fileName
            }
            else -> null
        }
    }

    /**
     * Exif
     */
    //Exif付加&書き込み
    private fun writeExif(
        contentResolver: ContentResolver,
        uri: Uri,
        exif: ExifInterface?,
        imageSize: Size
    ) {
        try {
            // The descriptor is opened in "rw" mode because saveAttributes reads the existing
            // image and rewrites it through the same descriptor.
            val pfd = contentResolver.openFileDescriptor(uri, "rw") ?: return
            pfd.use {
                val mExif = ExifInterface(pfd.fileDescriptor)
                setExif(mExif, imageSize)
                // Copying after setExif lets listed source tags win. DateTime and the width and
                // height tags are not in the list, so the stamped values remain.
                if (exif != null) copyExif(exif, mExif)
                mExif.saveAttributes()
            }
        } catch (e: Exception) {
            // Errors are only logged, so the caller cannot tell that the Exif write failed.
            e.printStackTrace()
        }
    }

    /**
     * A null source copies nothing, but the destination is still saved with whatever setExif
     * stamped.
     */
    private fun copyExif(srcExif: ExifInterface?, dstExif: ExifInterface) {
        for (tag in EXIF_INTERFACE_TAG_LIST) {
            val value = srcExif?.getAttribute(tag)
            if (value != null) {
                dstExif.setAttribute(tag, value)
            }
        }
        dstExif.saveAttributes()
    }

    /**
     * Writes the current time and the bitmap size into both the TIFF dimension tags
     * (ImageWidth/ImageLength) and the Exif pixel dimension tags.
     */
    private fun setExif(exif: ExifInterface, imageSize: Size) {
        val dateTime = DateFormat.format("yyyy:MM:dd kk:mm:ss", Calendar.getInstance()).toString()
        exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime)
        exif.setAttribute(
            ExifInterface.TAG_IMAGE_WIDTH,
            imageSize.width.toString()
        )
        exif.setAttribute(
            ExifInterface.TAG_IMAGE_LENGTH,
            imageSize.height.toString()
        )
        exif.setAttribute(
            ExifInterface.TAG_PIXEL_X_DIMENSION,
            imageSize.width.toString()
        )
        exif.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION,
            imageSize.height.toString())
    }

    /**
     * Returns null for a null URI, a stream that cannot be opened or an IOException while parsing.
     */
    fun getExif(contentResolver: ContentResolver, uri: Uri?): ExifInterface? {
        uri ?: return null
        var exif: ExifInterface? = null
        try {
            val inputStream = contentResolver.openInputStream(uri)
            // The stream is closed after parsing; an unreadable URI returns null instead of
            // throwing.
            inputStream?.use { exif = ExifInterface(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return exif
    }

    //Exifリスト
    private val EXIF_INTERFACE_TAG_LIST = arrayOf(
        "ApertureValue",
        "Artist",
        "BitsPerSample",
        "BodySerialNumber",
        "BrightnessValue",
        "CameraOwnerName",
        "CFAPattern",
        "ColorSpace",
        "ComponentsConfiguration",
        "CompressedBitsPerPixel",
        "Contrast",
        "Copyright",
        "CustomRendered",
        "DateTimeOriginal",
        "DateTimeDigitized",
        "DeviceSettingDescription",
        "DigitalZoomRatio",
        "DNGVersion",
        "ExifVersion",
        "ExposureBiasValue",
        "ExposureIndex",
        "ExposureMode",
        "ExposureProgram",
        "ExposureTime",
        "FNumber",
        "FileSource",
        "Flash",
        "FlashEnergy",
        "FlashpixVersion",
        "FocalLength",
        "FocalLengthIn35mmFilm",
        "FocalPlaneResolutionUnit",
        "FocalPlaneXResolution",
        "FocalPlaneYResolution",
        "GainControl",
        "Gamma",
        "GPSAltitude",
        "GPSAltitudeRef",
        "GPSAreaInformation",
        "GPSDateStamp",
        "GPSDestBearing",
        "GPSDestBearingRef",
        "GPSDestDistance",
        "GPSDestDistanceRef",
        "GPSDestLatitude",
        "GPSDestLatitudeRef",
        "GPSDestLongitude",
        "GPSDestLongitudeRef",
        "GPSDifferential",
        "GPSDOP",
        "GPSHPositioningError",
        "GPSImgDirection",
        "GPSImgDirectionRef",
        "GPSLatitude",
        "GPSLatitudeRef",
        "GPSLongitude",
        "GPSLongitudeRef",
        "GPSMapDatum",
        "GPSMeasureMode",
        "GPSProcessingMethod",
        "GPSSatellites",
        "GPSSpeed",
        "GPSSpeedRef",
        "GPSStatus",
        "GPSTimeStamp",
        "GPSTrack",
        "GPSTrackRef",
        "GPSVersionID",
        "ImageDescription",
        "ISOSpeed",
        "ISOSpeedLatitudeyyy",
        "ISOSpeedLatitudezzz",
        "ImageUniqueID",
        "InteroperabilityIndex",
        "LightSource",
        "LensMake",
        "LensModel",
        "LensSerialNumber",
        "LensSpecification",
        "Make",
        "MakerNote",
        "MaxApertureValue",
        "MeteringMode",
        "Model",
        "NewSubfileType",
        "OECF",
        "OffsetTimeDigitized",
        "OffsetTimeOriginal",
        "AspectFrame",
        "PreviewImageLength",
        "PreviewImageStart",
        "ThumbnailImage",
        "PhotographicSensitivity",
        "PhotometricInterpretation",
        "PlanarConfiguration",
        "PrimaryChromaticities",
        "RecommendedExposureIndex",
        "ReferenceBlackWhite",
        "RelatedSoundFile",
        "ResolutionUnit",
        "RowsPerStrip",
        "ISO",
        "JpgFromRaw",
        "SensorBottomBorder",
        "SensorLeftBorder",
        "SensorRightBorder",
        "SensorTopBorder",
        "SamplesPerPixel",
        "Saturation",
        "SceneCaptureType",
        "SceneType",
        "SensingMethod",
        "SensitivityType",
        "Sharpness",
        "ShutterSpeedValue",
        "Software",
        "SpatialFrequencyResponse",
        "SpectralSensitivity",
        "StandardOutputSensitivity",
        "StripByteCounts",
        "StripOffsets",
        "SubfileType",
        "SubSecTimeDigitized",
        "SubSecTimeOriginal",
        "ThumbnailImageLength",
        "ThumbnailImageWidth",
        "TransferFunction",
        "UserComment",
        "WhiteBalance",
        "WhitePoint",
        "Xmp",
        "XResolution",
        "YCbCrCoefficients",
        "YCbCrPositioning",
        "YCbCrSubSampling",
        "YResolution"
    )
}
