// Stand-in for MuPDF's MuPDFActivity: a plain viewer screen that opens the PDF named by the
// intent's file:// Uri and shows its file name and page count (no page rendering).
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

    private MuPDFCore core;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        textView.setPadding(padding, padding, padding, padding);

        Uri uri = getIntent() != null ? getIntent().getData() : null;
        String path = null;
        if (uri != null && (uri.getScheme() == null || "file".equals(uri.getScheme()))) {
            path = uri.getPath();
        }

        if (path == null) {
            textView.setText("Cannot open document: no file given");
        } else {
            String name = new File(path).getName();
            try {
                core = new MuPDFCore(this, path);
                int pages = core.countPages();
                textView.setText(name + "\n" + pages + (pages == 1 ? " page" : " pages"));
            } catch (Exception e) {
                textView.setText("Cannot open document: " + name);
            } catch (OutOfMemoryError e) {
                textView.setText("Cannot open document: " + name + " (out of memory)");
            }
        }

        setContentView(textView);
    }
}
