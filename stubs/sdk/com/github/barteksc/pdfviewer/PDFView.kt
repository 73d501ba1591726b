// Stand-in for the barteksc AndroidPdfViewer SDK (com.github.barteksc:android-pdf-viewer), which no
// registry here serves. It holds only the members the app calls; it renders no pages.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnRenderListener
import java.io.File
import java.io.FileNotFoundException

open class PDFView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /** The file shown last, or null after recycle(). */
    private var file: File? = null

    fun fromFile(file: File?): Configurator = Configurator(file)

    fun recycle() {
        file = null
    }

    inner class Configurator internal constructor(private val file: File?) {
        private var onRender: OnRenderListener? = null
        private var onError: OnErrorListener? = null

        fun enableSwipe(enableSwipe: Boolean): Configurator = this

        fun swipeHorizontal(swipeHorizontal: Boolean): Configurator = this

        fun spacing(spacing: Int): Configurator = this

        fun onRender(onRenderListener: OnRenderListener?): Configurator {
            onRender = onRenderListener
            return this
        }

        fun onError(onErrorListener: OnErrorListener?): Configurator {
            onError = onErrorListener
            return this
        }

        /** Reports the file as rendered when it exists, otherwise reports the error. */
        fun load() {
            if (file != null && file.exists()) {
                this@PDFView.file = file
                onRender?.onInitiallyRendered(1)
            } else {
                onError?.onError(FileNotFoundException(file?.path ?: "no file"))
            }
        }
    }
}
