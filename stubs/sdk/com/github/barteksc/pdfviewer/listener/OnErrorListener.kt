// Stand-in for the barteksc AndroidPdfViewer SDK listener (see ../PDFView.kt).
package com.github.barteksc.pdfviewer.listener

fun interface OnErrorListener {
    fun onError(t: Throwable)
}
