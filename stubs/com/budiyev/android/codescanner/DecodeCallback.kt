// Stand-in for the code scanner library's DecodeCallback, which no registry here serves.
package com.budiyev.android.codescanner

import com.google.zxing.Result

fun interface DecodeCallback {
    fun onDecoded(result: Result)
}
