// Stand-in for the code scanner library's CodeScanner, which no registry here serves, and for the
// camera that these machines lack: the camera sees the image file named by the system property
// camera.frame. Each start of the preview delivers that picture as one frame, decoded with zxing;
// a code found is handed to decodeCallback and stops the preview, as in single-scan mode.
package com.budiyev.android.codescanner

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import java.io.File
import java.io.IOException
import javax.imageio.ImageIO

class CodeScanner(context: Context, view: CodeScannerView) {
    var decodeCallback: DecodeCallback? = null

    private var previewActive = false

    fun startPreview() {
        if (previewActive) return
        previewActive = true
        // Delivers one frame per start, unlike the library, which keeps decoding camera frames
        // until a code is found.
        Handler(Looper.getMainLooper()).post { onFrame() }
    }

    fun releaseResources() {
        previewActive = false
    }

    private fun onFrame() {
        if (!previewActive) return
        val result = decode(System.getProperty("camera.frame") ?: return) ?: return
        previewActive = false
        decodeCallback?.onDecoded(result)
    }

    private fun decode(path: String): Result? {
        val image = try {
            ImageIO.read(File(path))
        } catch (e: IOException) {
            null
        } ?: return null
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels)))
        return try {
            MultiFormatReader().decode(bitmap)
        } catch (e: NotFoundException) {
            null
        }
    }
}
