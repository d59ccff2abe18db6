/*
 * Shows a remote PDF named by the "url" intent extra, with the "title" extra as the header.
 * initPdfViewer creates a RemotePDFViewPager for that url with this activity as its listener. When
 * a(String, String) is called, it hides the progress bar, sets a c adapter built from the url it
 * receives and puts the pager into rootLayout. a(Exception) hides the progress bar and shows a
 * toast instead, so the pager is added to the layout only on the first path.
 */
package com.garsano.faluzhushou.section.info.tool;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.a.c;

public class PDFDatabaseActivity extends BaseActivityNoSwipe implements es.voghdev.pdfviewpager.library.b.a_2.a_3 {


    private RemotePDFViewPager pdfViewPager;
    private c pdfAdapter;

    private RelativeLayout rootLayout;

    private ProgressBar progressBar;

    private String pdfUrl = "";

    String url;


    String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfdatabase);

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");

        TextView tvtitle = findViewById(R.id.title_name);
        tvtitle.setText(title);
        Log.e("1111",url);

        // initViews runs before the listener methods, which use progressBar and rootLayout.
        pdfUrl = url;

        initViews();

        initPdfViewer();
    }


    protected void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.remote_pdf_root);
        progressBar = (ProgressBar) findViewById(R.id.pb_bar);
    }

    protected void initPdfViewer() {
        pdfViewPager = new RemotePDFViewPager(this, pdfUrl, this);
        pdfViewPager.setId(R.id.pdfViewPager);
    }

    @Override
    public void a(String url, String filename) {
        progressBar.setVisibility(View.GONE);

        pdfAdapter = new c(this, es.voghdev.pdfviewpager.library.c.b.a(url));
        pdfViewPager.setAdapter(pdfAdapter);

        addPdfView();

    }


    private void addPdfView() {
        // Clearing the root first leaves the pager as its only child.
        rootLayout.removeAllViewsInLayout();
        rootLayout.addView(pdfViewPager,
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void a(Exception exception) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, "数据加载错误", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void a(int firstVisibleItem, int lastVisibleItem) {

    }

}
