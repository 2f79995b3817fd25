// Stand-in for the code scanner library's CodeScannerView, which no registry here serves: a plain
// FrameLayout where the camera preview would be.
package com.budiyev.android.codescanner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CodeScannerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
