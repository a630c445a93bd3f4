// Stand-in for AndroidPdfViewer (not served here): only the members this app calls.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
