// Stand-in for MuPDF's viewer, which no registry serves: it opens the file named by the extra
// "asset_pdf" and shows which file it opened and its size, or that the file is missing.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(String.valueOf(getIntent().getStringExtra("asset_pdf")));
        TextView text = new TextView(this);
        text.setText(file.isFile() ? "PDF: " + file.getAbsolutePath() + " (" + file.length() + " bytes)"
                : "PDF not found: " + file.getAbsolutePath());
        setContentView(text);
    }
}
