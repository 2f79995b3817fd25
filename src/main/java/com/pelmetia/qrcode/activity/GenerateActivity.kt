/*
 * Turns text typed into the edit field into a QR code bitmap when the keyboard's Done action
 * fires, shows it, and lets the user save it as a JPEG into a fixed folder. The qrCode property
 * setter keeps the image view and the save button in step with the current bitmap. Saving goes
 * through a storage permission check. It reaches saveImage either directly or later through
 * onRequestPermissionsResult with REQUEST_SAVE. A successful save is also the point where a rating
 * dialog may be offered.
 */
package com.pelmetia.qrcode.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.pelmetia.qrcode.R
import com.pelmetia.qrcode.databinding.ActivityGenerateBinding
import com.pelmetia.qrcode.usage.ImageUsage
import com.pelmetia.qrcode.usage.PermissionUsage
import hotchemi.android.rate.AppRate

class GenerateActivity : AppCompatActivity() {
	companion object {
		private const val REQUEST_SAVE = 2

		private const val FOLDER_NAME = "qrcode"
	}

	private val binding by lazy { ActivityGenerateBinding.inflate(layoutInflater) }

	/**
	 * Assigning null, for blank or unencodable text, clears the image and hides the save button,
	 * so saving is only offered while a bitmap exists.
	 */
	private var qrCode: Bitmap? = null
		set(value) {
			field = value
			binding.qrImage.setImageBitmap(value)

			binding.saveButton.visibility = if (value != null) View.VISIBLE else View.GONE
		}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(binding.root)

		// Only the rating conditions are set up here; the dialog itself is requested from
		// saveImage, after a successful save.
		AppRate.with(this)
			.setInstallDays(0)
			.setLaunchTimes(3)
			.setRemindInterval(1)
			.setShowLaterButton(true)
			.setDebug(false)
			.monitor()

		binding.editText.requestFocus()

		binding.editText.setOnEditorActionListener { _, actionId, _ ->
			if (actionId == EditorInfo.IME_ACTION_DONE) qrCode = generateQrCode(binding.editText.text.toString())

			// Returning false leaves the event unconsumed, so the editor's default Done handling
			// still runs.
			false
		}

		binding.scanButton.setOnClickListener {
			finish()
		}

		binding.saveButton.setOnClickListener {
			// saveImage is reached either through this callback or, after a permission request,
			// through onRequestPermissionsResult with REQUEST_SAVE.
			PermissionUsage.checkStoragePermission(this, REQUEST_SAVE) { saveImage() }
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		// A denial shows the message and returns before any request code is handled.
		if (!PermissionUsage.permissionResult(grantResults)) {
			setToast(getString(R.string.permit_storage))

			return
		}

		when (requestCode) {
			REQUEST_SAVE -> saveImage()
		}
	}

	private fun generateQrCode(text: String): Bitmap? {
		if (text.isBlank()) return null

		val writer = QRCodeWriter()
		// The writer may return a matrix of a different size than 400 by 400, so the loops read
		// its own width and height. Text too long for a QR code is treated like blank input.
		val bitMatrix = try {
			writer.encode(text, BarcodeFormat.QR_CODE, 400, 400)
		} catch (e: WriterException) {
			return null
		}

		val width = bitMatrix.width
		val height = bitMatrix.height
		val pixels = IntArray(width * height)
		for (y in 0 until height) {
			// Pixels are stored row by row: with width 400, the module at x 3, y 2 lands at index
			// 2 * 400 + 3 = 803.
			for (x in 0 until width) pixels[y * width + x] = if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
		}

		val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height)

		return bitmap
	}

	internal fun saveImage() {
		// result is null when no code has been generated yet, and it falls into the failure branch
		// just like false.
		val result = qrCode?.let { with(ImageUsage) { it.save(FOLDER_NAME, contentResolver, Bitmap.CompressFormat.JPEG, null) } }

		val sentence = if (result == true) {
			AppRate.showRateDialogIfMeetsConditions(this)

			getString(R.string.save_success, FOLDER_NAME)
		} else {
			getString(R.string.save_failed)
		}

		setToast(sentence)
	}

	private fun setToast(sentence: String) {
		val toast = Toast.makeText(this, sentence, Toast.LENGTH_LONG)
		// The toast is lifted 320 pixels above the bottom edge.
		toast.setGravity(Gravity.BOTTOM, 0, 320)

		toast.show()
	}
}
