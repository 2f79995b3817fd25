/*
 * Runs a camera QR scanner and shows each decoded text in a result panel. The panel has buttons to
 * open the text as a link, copy it to the clipboard, or open the generator screen. Scanning starts
 * once camera permission is confirmed. onResume and onPause start and release the camera only
 * while that permission is held. Each decode shows the text, reveals the link button only when the
 * whole text matches the URL pattern, and animates the panel. It then schedules startScanning
 * again after three seconds on the main handler, and onPause clears that pending call.
 */
package com.pelmetia.qrcode.activity

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.DecodeCallback
import com.pelmetia.qrcode.R
import com.pelmetia.qrcode.databinding.ActivityScanBinding
import com.pelmetia.qrcode.usage.PermissionUsage

class ScanActivity : AppCompatActivity() {
	companion object {
		private const val REQUEST_TAKE_PHOTO = 1
	}

	private val binding by lazy { ActivityScanBinding.inflate(layoutInflater) }
	/**
	 * Lazy, so the scanner is built on first use, after the binding's views exist.
	 */
	private val codeScanner by lazy { CodeScanner(this, binding.scannerView) }
	/**
	 * Main-looper handler that holds the delayed rescans, so onPause can cancel them all in one
	 * call.
	 */
	private val handler = Handler(Looper.getMainLooper())

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(binding.root)

		PermissionUsage.checkCameraPermission(this, REQUEST_TAKE_PHOTO) { startScanning() }

		binding.generateButton.setOnClickListener {
			Intent(application, GenerateActivity::class.java)
				.apply { startActivity(this) }
		}

		binding.linkButton.setOnClickListener {
			// The link button is only visible when the text matched isUrl, so the parsed value
			// starts with http or https.
			val uri = Uri.parse(binding.scanResultText.text.toString())

			Intent(Intent.ACTION_VIEW, uri).apply { startActivity(this) }
		}

		binding.copyButton.setOnClickListener {
			val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
			val clipData = ClipData.newPlainText("", binding.scanResultText.text)
			clipboard.setPrimaryClip(clipData)

			setToast(getString(R.string.copied))
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		if (!PermissionUsage.permissionResult(grantResults)) {
			setToast(getString(R.string.permit_storage))

			return
		}

		when (requestCode) {
			REQUEST_TAKE_PHOTO -> startScanning()
		}
	}

	override fun onResume() {
		super.onResume()
		// Without camera permission the preview is not started here; the first start then comes
		// from startScanning once permission is granted.
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) codeScanner.startPreview()
	}

	override fun onPause() {
		super.onPause()
		// A pending rescan is dropped; onResume starts the preview again.
		handler.removeCallbacksAndMessages(null)
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) codeScanner.releaseResources()
	}

	private fun startScanning() {
		// Views are only touched inside runOnUiThread. startScanning both reinstalls this callback
		// and calls startPreview, so the delayed call restarts scanning after each result.
		codeScanner.decodeCallback = DecodeCallback { result ->
			runOnUiThread {
				binding.scanResultText.text = result.text

				val isUrl = isUrl(result.text)
				binding.linkButton.visibility = if (isUrl) View.VISIBLE else View.GONE
				// line2 follows the link button's visibility.
				binding.line2.visibility = if (isUrl) View.VISIBLE else View.GONE

				startNotificationAnimation(binding.scanResultView)

				// Resume scanning after the result has been shown for a while
				handler.postDelayed({ startScanning() }, 3000)
			}
		}
		codeScanner.startPreview()
	}

	private fun setToast(sentence: String) {
		val toast = Toast.makeText(this, sentence, Toast.LENGTH_LONG)
		toast.setGravity(Gravity.BOTTOM, 0, 320)

		toast.show()
	}

	private fun isUrl(value: String): Boolean {
		val urlRegex = Regex("https?://[\\w!\\?/\\+\\-_~=;\\.,\\*&@#\\$%\\(\\)'\\[\\]]+", RegexOption.IGNORE_CASE)

		return urlRegex.matches(value)
	}

	private fun startNotificationAnimation(view: View) {
		// The panel is made visible before the animation starts, so the first result also reveals
		// it.
		view.visibility = View.VISIBLE

		val animation = AnimationUtils.loadAnimation(this, R.anim.notification)
		view.startAnimation(animation)
	}
}
