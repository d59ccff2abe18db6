/*
 * Shows one law or case as HTML and lets the user add or remove it as a favourite. The id, status
 * and iscollect extras seed the fields. loadDetail then fetches the entry, overwrites favorite
 * with the server's flag, and fills the title, the icon and the WebView. toggleFavorite picks add
 * or cancel from the current favorite value and flips it only on success. Leaving by the back key
 * or by the title bar's left action posts an ItemState carrying the id, the favourite flag and a
 * position on the EventBus, then finishes.
 */
package com.garsano.faluzhushou.section.info.faguidaquan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.section.entity.FaGuiDetailEntity;
import com.garsano.faluzhushou.section.entity.FaGuiEntity;
import com.garsano.faluzhushou.section.event.ItemState;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import de.greenrobot.event.EventBus;

public class FaGuiDetailctivity extends BaseActivityNoSwipe {

    private WebView webView;
    /**
     * Holds the HTML body. It is appended to once per successful load and handed to the WebView
     * whole.
     */
    private StringBuilder contentBuilder = new StringBuilder();
    private ImageView favoriteButton;
    private String id;
    /**
     * status is sent with the detail and add-favourite requests, and it decides the position
     * posted when leaving.
     */
    private int status;
    private int favorite; // 0 没有收藏, 1 收藏了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fa_gui_detail);

        initViews();
        initPlaceholder();
        loadDetail();
    }

    private void initViews() {
        id = getIntent().getStringExtra("id");
        status = getIntent().getIntExtra("status", 0);
        favorite = getIntent().getIntExtra("iscollect", 0);

        webView = (WebView) findViewById(R.id.wv_content);

        favoriteButton = (ImageView) findViewById(R.id.title_right_iv);
        favoriteButton.setOnClickListener(new FavoriteClickListener());
    }


    private class FavoriteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_right_iv:
                    toggleFavorite();
                    break;
            }
        }
    }

    private void loadDetail() {
        // UI work in these callbacks goes through runOnUiThread, so views are touched only on the
        // main thread, whichever thread the result arrives on.
        InfoApiClient.getInstance().getLawDetail(this, status, id, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                FaGuiDetailEntity entity = (FaGuiDetailEntity) data;

                final FaGuiEntity.DataContent content = entity.getContent();
                contentBuilder.append(content.getContent());
                // The server's flag replaces the iscollect extra, so later toggles and the posted
                // result follow the loaded state.
                favorite = content.getIsFavorite();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        favoriteButton.setVisibility(View.VISIBLE);

                        if (favorite == 0) {
                            favoriteButton.setBackgroundResource(R.drawable.ic_video_play_n);
                        } else {
                            favoriteButton.setBackgroundResource(R.drawable.ic_video_play_p);
                        }

                        TextView title = (TextView) findViewById(R.id.title_name);
                        title.setText(content.getTitle());

                        // The body is loaded as an HTML string with a null base URL, so it is
                        // rendered from the string itself rather than fetched from a page address.
                        webView.loadDataWithBaseURL(null, contentBuilder.toString(), "text/html", "utf-8", null);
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

    /**
     * favorite 0 calls addFavorite, and any other value calls cancelFavorite. The field and the
     * icon change only in onSuccess. A failure or network error just shows a toast, so the icon
     * keeps matching the last confirmed state.
     */
    private void toggleFavorite() {
        if (favorite == 0) { // 还没收藏
            // addFavorite takes status as a string, while cancelFavorite needs only the id.
            InfoApiClient.getInstance().addFavorite(this, id, String.valueOf(status), new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(int code, String message, Object data) {
                    favorite = 1;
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

        } else { // 已经收藏了
            InfoApiClient.getInstance().cancelFavorite(this, id, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(int code, String message, Object data) {
                    favorite = 0;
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish is skipped. The result is
        // posted before postResultAndFinish closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            postResultAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void postResultAndFinish() {
        ItemState result = new ItemState();
        // Only exactly 1 counts as enabled. If the detail never loaded, favorite is still the
        // "iscollect" extra the screen was opened with.
        result.setEnabled(favorite == 1);
        result.setLabel(id);
        // For example, status 0 posts position 2, and any other status posts position 3. The label
        // carries the id.
        result.setPosition(status == 0 ? 2 : 3);
        EventBus.getDefault().post(result);
        finish();
    }

    @Override
    public void onClickLeft(View v) {
        // The title bar's left action ends the screen the same way as the back key, so both exits
        // post the result.
        postResultAndFinish();
    }

    private void initPlaceholder() {

    }
}
