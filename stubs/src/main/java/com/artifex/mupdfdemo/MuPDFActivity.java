// Stand-in for MuPDF's reader activity: shows the PDF file's name and size; back returns RESULT_OK, a missing file RESULT_CANCELED.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        File file = data == null || data.getPath() == null ? null : new File(data.getPath());
        if (file == null || !file.isFile()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        TextView text = new TextView(this);
        text.setText(file.getName() + "\n" + Formatter.formatFileSize(this, file.length()));
        setContentView(text);
        // The reader stays open until back, which finishes with this result.
        setResult(RESULT_OK);
    }
}
