// Stand-in for AndroidPdfViewer (not served here): only the members this app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PDF 显示控件：load() 读出文件的页数后回调 OnLoadCompleteListener（读不了则 OnErrorListener），
 * 能用 PdfRenderer 时显示当前页，左右滑动翻页。
 */
public class PDFView extends RelativeLayout {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView pageView;
    private final GestureDetector gestureDetector;
    private File file;
    private int pageCount;
    private int currentPage;
    private boolean swipeEnabled = true;
    private boolean recycled = true;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        pageView = new ImageView(context);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!swipeEnabled || e1 == null) return false;
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) return false;
                showPage(dx < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void showPage(int page) {
        if (recycled || pageCount == 0) return;
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        renderPage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void load(Configurator configurator) {
        file = configurator.file;
        swipeEnabled = configurator.enableSwipe;
        recycled = false;
        currentPage = 0;
        try {
            // The whole file is read and scanned on the calling thread, whereas the library
            // decodes in a background task; only the callbacks are posted to the main looper, so
            // they arrive after load() returns.
            pageCount = countPages(file);
        } catch (IOException e) {
            recycled = true;
            handler.post(() -> {
                if (configurator.onErrorListener != null) configurator.onErrorListener.onError(e);
            });
            return;
        }
        handler.post(() -> {
            renderPage();
            if (configurator.onLoadCompleteListener != null) configurator.onLoadCompleteListener.loadComplete(pageCount);
        });
    }

    /**
     * 数 "/Type /Page" 对象；页对象压在对象流里时取页树中最大的 /Count。
     */
    static int countPages(File file) throws IOException {
        if (file == null || !file.isFile()) throw new IOException("PDF file not found: " + file);
        byte[] bytes;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            bytes = out.toByteArray();
        }
        // Pages are counted by regex over the raw bytes, not parsed with Pdfium as in the library:
        // page objects first, else the largest /Count, and a file matching neither throws.
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("not a PDF file: " + file);
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) pages++;
        if (pages == 0) {
            Matcher count = COUNT.matcher(text);
            while (count.find()) pages = Math.max(pages, Integer.parseInt(count.group(1)));
        }
        if (pages == 0) throw new IOException("no pages in PDF file: " + file);
        return pages;
    }

    private void renderPage() {
        // Only the current page is drawn, with the platform PdfRenderer, into a bitmap as wide as
        // the view, and any failure leaves it blank without calling the error listener; the
        // library scrolls through all pages.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd);
             PdfRenderer.Page page = renderer.openPage(currentPage)) {
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pageView.setImageBitmap(bitmap);
        } catch (Throwable ignored) {
            // 渲染不可用时只保留页数信息
        }
    }

    public class Configurator {
        private final File file;
        private boolean enableSwipe = true;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
