/*
 * Shows the detail of one case. The "caseId" extra drives a detail request whose reply fills the
 * title, comment count, favorite icon and an HTML body in a web view. favoriteState is read by
 * toggleFavorite to choose between add and cancel, and it is updated by the detail reply and by
 * successful toggles. That state is posted in an ItemState event when the screen closes by the
 * back key or the title bar's left button. The content and comment buttons open
 * ShuoFaEvaluationActivity with type 1 or 2, a font dialog changes the web view's text size, and a
 * LinkInfo subscription raises the shown comment count.
 */
package com.garsano.faluzhushou.section.info.yianshuofa;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.utils.DialogHelper;
import com.garsano.faluzhushou.general.widget.MyWebView;
import com.garsano.faluzhushou.section.entity.CaseDetailEntity;
import com.garsano.faluzhushou.section.event.ItemState;
import com.garsano.faluzhushou.section.event.LinkInfo;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import de.greenrobot.event.EventBus;

public class ShuoFaDetailActivity extends BaseActivityNoSwipe {
    private TextView titleView;
    private TextView commentView;
    private MyWebView webView;
    private TextView contentButton;
    private ImageView favoriteButton;
    private String caseId;
    /**
     * Last action chosen in ActionClickListener, sent as the "shuofatype" extra: 1 for the content
     * button, 2 for the comment button.
     */
    private int isCollect;
    private int actionType;
    /**
     * Decides whether a tap adds or cancels the favorite. On exit it becomes the enabled value of
     * the posted ItemState.
     */
    private int favoriteState;
    /**
     * Text-size level read by applyTextSize; it starts at 0.
     */
    private int fontSizeLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuo_fa_detail);
        initViews();
        loadData();
    }

    private void initViews() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        caseId = getIntent().getStringExtra("caseId");
        // "iscollect" sets the initial icon and favoriteState until the detail response arrives.
        isCollect = getIntent().getIntExtra("iscollect", 0);
        // Any nonzero extra counts as favorited; for example, 2 gives state 1.
        favoriteState = isCollect == 0 ? 0 : 1;
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText("案例详情");
        favoriteButton = (ImageView) findViewById(R.id.title_right_iv);
        if (isCollect == 0) {
            favoriteButton.setBackgroundResource(R.drawable.ic_video_play_n);
        } else {
            favoriteButton.setBackgroundResource(R.drawable.ic_video_play_p);
        }
        favoriteButton.setVisibility(View.VISIBLE);
        webView = (MyWebView) findViewById(R.id.wv_content);
        contentButton = (TextView) findViewById(R.id.tv_Content);
        commentView = (TextView) findViewById(R.id.tv_send);
        // Each view gets its own listener instance, but all of them share the activity's fields,
        // and the clicked view's id picks the action.
        contentButton.setOnClickListener(new ActionClickListener());
        commentView.setOnClickListener(new ActionClickListener());
        favoriteButton.setOnClickListener(new ActionClickListener());
        findViewById(R.id.tv_font).setOnClickListener(new ActionClickListener());
        initWebSettings();
    }

    private void initWebSettings() {
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }
        applyTextSize();
    }

    private void applyTextSize() {
        // Example: a level of -1 gives SMALLER, 1 gives LARGER, and 0 or any other value gives
        // NORMAL.
        if (fontSizeLevel == -1) {
            webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        }
        else if (fontSizeLevel == 1) {
            webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
        }
        else {
            webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        }
    }

    private void loadData() {
        fetchDetail();
    }

    private void fetchDetail() {
        InfoApiClient.getInstance().getCaseDetail(this, caseId, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                showDetail(((CaseDetailEntity) data).getContent());
            }

            @Override
            public void onFailure(int code, String message, Object data) {
                showToast(message);
            }

            @Override
            public void onError() {
                showToast(R.string.net_error);
            }
        });
    }

    private void showDetail(final CaseDetailEntity.Content content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The server's value overwrites the state taken from the intent, so later toggles
                // start from it. Only 0 shows the unfavorited icon.
                favoriteState = content.getIsFavorite();
                if (content.getIsFavorite() == 0) {
                    favoriteButton.setBackgroundResource(R.drawable.ic_video_play_n);
                } else {
                    favoriteButton.setBackgroundResource(R.drawable.ic_video_play_p);
                }
                titleView.setText(content.getTitle());
                commentView.setText(content.getCommentCount());
                // The reply's HTML string is loaded with no base URL, so the web view renders that
                // text rather than fetching a page.
                webView.loadDataWithBaseURL(null, content.getContent(), "text/html", "utf-8", null);
            }
        });
    }

    private void toggleFavorite() {
        // The state and icon change only after the server confirms. On failure both stay as they
        // were, so the next tap repeats the same request.
        if (favoriteState == 0) {
            InfoApiClient.getInstance().addFavorite(this, caseId, "1", new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(int code, String message, Object data) {
                    favoriteState = 1;
                    showToast("收藏成功");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            favoriteButton.setBackgroundResource(R.drawable.ic_video_play_p);
                        }
                    });
                }

                @Override
                public void onFailure(int code, String message, Object data) {
                    showToast(message);
                }

                @Override
                public void onError() {
                    showToast(R.string.net_error);
                }
            });
        } else {
            InfoApiClient.getInstance().cancelFavorite(this, caseId, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(int code, String message, Object data) {
                    favoriteState = 0;
                    showToast("取消收藏成功");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            favoriteButton.setBackgroundResource(R.drawable.ic_video_play_n);
                        }
                    });
                }

                @Override
                public void onFailure(int code, String message, Object data) {
                    showToast(message);
                }

                @Override
                public void onError() {
                    showToast(R.string.net_error);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that the ItemState event is posted before the screen finishes,
        // instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithResult() {
        // Subscribers receive this case's final favorite state as enabled and the case id as
        // label; position is fixed at 1.
        ItemState itemState = new ItemState();
        itemState.setEnabled(favoriteState == 1 ? true : false);
        itemState.setLabel(caseId);
        itemState.setPosition(1);
        EventBus.getDefault().post(itemState);
        finish();
    }

    @Override
    public void onClickLeft(View v) {
        finishWithResult();
    }

    /**
     * When a key "0" event names this case, the displayed count is parsed with parseIntSafe and
     * shown one higher. The count lives only in the text view.
     */
    public void onEventMainThread(LinkInfo linkInfo) {
        if (("0").equals(linkInfo.getKey())) {
            if (linkInfo.getValue().equals(caseId)) {
                commentView.setText(String.valueOf(AppUtils.parseIntSafe(commentView.getText().toString().trim()) + 1));
            }
        }
    }

    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the two evaluation buttons create an intent; the favorite and font actions
            // leave it null, so nothing is started for them.
            Intent intent = null;
            switch (v.getId()) {
                case R.id.tv_Content:
                    actionType = 1;
                    intent = new Intent(ShuoFaDetailActivity.this, ShuoFaEvaluationActivity.class);
                    break;
                case R.id.tv_send:
                    actionType = 2;
                    intent = new Intent(ShuoFaDetailActivity.this, ShuoFaEvaluationActivity.class);
                    break;
                case R.id.title_right_iv:
                    toggleFavorite();
                    break;
                case R.id.tv_font:
                    DialogHelper dialogHelper = new DialogHelper(ShuoFaDetailActivity.this);
                    dialogHelper
                            .showFontSizeDialog(fontSizeLevel, new DialogHelper.OptionSelectListener() {
                                @Override
                                public void onSelected(int position) {
                                    // The chosen position becomes the new level and is applied at
                                    // once; the dialog receives the current level when it is
                                    // opened.
                                    fontSizeLevel = position;
                                    applyTextSize();
                                }
                            })
                            .show();
                    break;
            }
            if (intent != null) {
                // actionType was set earlier in this same click, so the extra matches the button
                // pressed.
                intent.putExtra("shuofatype", actionType);
                intent.putExtra("objId", caseId);
                startActivity(intent);
            }
        }
    }
}
