// Stand-in for MuPDF's MuPDFCore: opens a PDF with Apache PDFBox instead of the native MuPDF
// library and reports its page count.
package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public class MuPDFCore {

    private final int pageCount;

    /**
     * The context goes unused here; MuPDF's core uses it for its error message text.
     */
    public MuPDFCore(Context context, String path) throws Exception {
        if (path == null) {
            throw new Exception("No file path given");
        }
        File file = new File(path);
        if (!file.isFile()) {
            throw new Exception("Cannot open document: " + path);
        }
        // Only the page count is needed, so the document is closed as soon as it is read.
        try (PDDocument document = Loader.loadPDF(file)) {
            pageCount = document.getNumberOfPages();
        } catch (Exception e) {
            throw new Exception("Cannot open document: " + path, e);
        }
    }

    public int countPages() {
        return pageCount;
    }
}
