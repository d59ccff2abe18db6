/*
 * Shows one question-and-answer entry received as the serializable "detail" extra: fixed avatars
 * and a fixed answerer title, the question text, the reply as HTML in an embedded web view, and
 * the asker's role name. initViews must run before bindContent because it reads the extra and
 * finds the views that bindContent fills. When the extra is absent, the views keep their layout
 * defaults.
 */
package com.garsano.faluzhushou.section.info.baiwembaida;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.widget.MyWebView;
import com.garsano.faluzhushou.section.entity.WendaEntity;

public class WenDaDetailActivity extends BaseActivityNoSwipe {
    private WendaEntity.Content wendaContent;
    private View replyContainer;
    private TextView questionView;
    private ImageView answerAvatar;
    private TextView headTitle;
    private MyWebView replyWebView;
    private ImageView questionAvatar;
    private TextView roleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent);
        initViews();
        bindContent();
    }

    private void initViews() {
        //获取intent传过来的值
        wendaContent = (WendaEntity.Content) getIntent().getSerializableExtra("detail");
        TextView tvTitleName = (TextView) findViewById(R.id.title_name);
        tvTitleName.setText("问答详情");
        replyContainer = findViewById(R.id.vReplay);
        questionView = (TextView) findViewById(R.id.tv_ask_title);
        answerAvatar = (ImageView) findViewById(R.id.img_head_bg);
        headTitle = (TextView) findViewById(R.id.tv_head_title1);
        replyWebView = (MyWebView) findViewById(R.id.wv_replay);
        questionAvatar = (ImageView) findViewById(R.id.img_head_bg1);
        roleView = (TextView)findViewById(R.id.tv_head_role);
        initWebSettings();

    }
    /**
     * 内嵌WebView
     */
    private void initWebSettings() {
        replyWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // JavaScript is enabled and caching is off, so scripts in the reply run and resources it
        // refers to are not served from cache.
        replyWebView.getSettings().setJavaScriptEnabled(true);
        replyWebView.getSettings().setBlockNetworkImage(false);
        replyWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMixedContentMode is only called on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            replyWebView.getSettings().setMixedContentMode(0);
        }
    }

    private void bindContent() {
        if (wendaContent != null) {
            answerAvatar.setImageResource(R.drawable.ic_qa);
            questionAvatar.setImageResource(R.drawable.ic_q);
            headTitle.setText("F博士");
            questionView.setText(wendaContent.getQuestion());
            // A null or empty reply hides the whole reply area rather than loading an empty page.
            if (TextUtils.isEmpty(wendaContent.getReply())) {
                replyContainer.setVisibility(View.GONE);
            } else {
                replyContainer.setVisibility(View.VISIBLE);
                // With a null base URL the reply string is rendered as UTF-8 HTML, and relative
                // links in it have no base to resolve against.
                replyWebView.loadDataWithBaseURL(null, wendaContent.getReply(), "text/html", "utf-8", null);
            }
        }
        // The role section needs its own null check because the block above only skips its own
        // work.
        if (wendaContent == null) {
            return;
        }

            // INVISIBLE rather than GONE keeps the role label's space in the layout when there is
            // no role name.
            if (TextUtils.isEmpty(wendaContent.getRoleName())){
                roleView.setVisibility(View.INVISIBLE);
            }else {
                roleView.setVisibility(View.VISIBLE);
                roleView.setText(wendaContent.getRoleName());
            }


    }


}
