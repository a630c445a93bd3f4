// Stand-in for AndroidPdfViewer (not served here): only the members this app calls.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
