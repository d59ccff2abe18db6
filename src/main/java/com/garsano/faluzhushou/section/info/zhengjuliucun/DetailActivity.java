/*
 * Lists, searches and manages one kind of evidence and, unless in review, starts new collection.
 * onCreate reads the kind and review flag from the intent, loads the account and evidence user ids
 * and the module keys, builds Enotary, then runs initViews and a first loadEvidences. Collection
 * leaves the screen and comes back through onActivityResult, which routes saved results to
 * saveEvidences, captured files to uploadCaptures and the web capture to uploadWebEvidence. Every
 * save, rename and delete ends in reloadCallback, which reloads the list with the current search
 * text.
 */
package com.garsano.faluzhushou.section.info.zhengjuliucun;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavan.cloud.act.Enotary;
import com.galsavan.cloud.act.IGetEvid;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.DialogHelper;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.ScanActivity;
import com.garsano.faluzhushou.section.account.AccountStore;
import com.garsano.faluzhushou.section.entity.EvidenceEntity;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;
import com.garsano.faluzhushou.section.self.adapter.EvidenceAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's evidence of one kind ("flag": 0 通话录音, 1 拍照, 2 现场录音, 3 现场录像, 4 网页取证),
 * searchable by name, with rename, delete, the custody letter and the file. Opened from 证据留存
 * ("review" false) it also collects new evidence: kinds 0-3 through the evidence module, whose
 * result is saved to the server; kind 4 through the scanner and web capture, whose screenshot is
 * uploaded. Photos and recordings are either saved by the module at once ("存证") or only captured
 * ("取证"), each file then saved through the module's form upload.
 */
public class DetailActivity extends BaseActivityNoSwipe implements EvidenceAdapter.EvidenceActionListener {

    /**
     * Request code for ScanActivity; it must differ from every Enotary request code handled in
     * onActivityResult, or that result would take the wrong branch.
     */
    private static final int REQUEST_CODE_FOR_WEB = 1;

    /**
     * Indexed by flag, so flag must be 0 to 4; any other value throws
     * ArrayIndexOutOfBoundsException in initViews.
     */
    private static final String[] TITLES = {"通话录音", "拍照取证", "现场录音", "现场录像", "网页取证"};

    /**
     * Evidence kind from the intent, 0 when absent; it picks the title, the list query and the
     * collect branch, and is sent as type on each save.
     */
    private int flag;
    /**
     * True hides the collect button; nothing else in this class reads it.
     */
    private boolean review;

    private EditText searchEdit;
    private TextView emptyView;
    private EvidenceAdapter adapter;
    /**
     * Shared with the adapter by reference, so loadEvidences clears and refills this same list
     * instead of assigning a new one.
     */
    private List<EvidenceEntity.Content> evidences = new ArrayList<>();

    /**
     * Built once in onCreate; every collection, letter and file call goes through it with the same
     * appId, signKey and orgId.
     */
    private Enotary enotary;
    private String appId;
    private String signKey;
    private String orgId;
    private String userId;
    /**
     * Distinct from userId: userId queries the list and uploads web evidence, while evidUserId
     * goes to the module and into each saved packet.
     */
    private String evidUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evidence_detail);
        flag = getIntent().getIntExtra("flag", 0);
        review = getIntent().getBooleanExtra("review", false);

        userId = AccountStore.getAccountId(this);
        evidUserId = SharedPreferencesUtil.getString3(this, "account_evidence_user_id");
        appId = getString(R.string.evidence_app_id);
        signKey = getString(R.string.evidence_sign_key);
        orgId = getString(R.string.evidence_org_id);
        // The debug flag is passed both negated and as is, so the two Enotary arguments always
        // differ.
        boolean debug = com.garsano.faluzhushou.general.utils.ApiConfig.debugEnabled;
        enotary = new Enotary(this, !debug, debug);

        // Views come first because loadEvidences reads searchEdit and writes through adapter, both
        // set in initViews.
        initViews();
        loadEvidences();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_name)).setText(TITLES[flag]);

        searchEdit = (EditText) findViewById(R.id.etSearch);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key runs the query; returning false leaves other editor actions
                // to their normal handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadEvidences();
                    return true;
                }
                return false;
            }
        });

        emptyView = (TextView) findViewById(R.id.tv_empty);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the shared list and flag; row taps come back through onAction.
        adapter = new EvidenceAdapter(this, evidences, flag);
        adapter.setActionListener(this);
        recyclerView.setAdapter(adapter);

        View collectView = findViewById(R.id.tv_collect);
        // GONE rather than INVISIBLE, so the button takes no space in review.
        collectView.setVisibility(review ? View.GONE : View.VISIBLE);
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collect();
            }
        });
    }

    /**
     * The list of this kind whose name contains the search text.
     */
    private void loadEvidences() {
        // Captured as a final local so the callback highlights the same text the query used, even
        // if the field changes before the reply.
        final String keyword = searchEdit.getText().toString().trim();
        InfoApiClient.getInstance().getEvidenceList(this, flag, userId, keyword, true, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                List<EvidenceEntity.Content> list = ((EvidenceEntity) data).getContent();
                // Clear before add so a search replaces rather than appends; a null list leaves
                // the screen empty.
                evidences.clear();
                if (list != null) {
                    evidences.addAll(list);
                }
                adapter.setKeyword(keyword);
                adapter.notifyDataSetChanged();
                emptyView.setText(R.string.no_data);
                // Shown only for an empty result; on failure or error the old list and empty state
                // stay as they were.
                emptyView.setVisibility(evidences.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                showToast(msg);
            }

            @Override
            public void onError() {
                showToastRes(R.string.net_error);
            }
        });
    }

    private void collect() {
        // Kinds 0 and 3 go straight to the module, 1 and 2 first ask how to collect, 4 opens the
        // scanner; any other flag does nothing.
        switch (flag) {
            case 0:
                enotary.savePhone(appId, evidUserId, signKey, orgId);
                break;
            case 1:
                chooseWay(new String[]{"拍照存证", "拍照取证", "连拍取证"});
                break;
            case 2:
                chooseWay(new String[]{"录音存证", "录音取证"});
                break;
            case 3:
                enotary.savePhoneVideo(appId, evidUserId, signKey, orgId);
                break;
            case 4:
                startActivityForResult(new Intent(this, ScanActivity.class), REQUEST_CODE_FOR_WEB);
                break;
        }
    }

    private void chooseWay(String[] ways) {
        // The tapped index picks the module call, so its order must match the ways arrays built in
        // collect.
        new AlertDialog.Builder(this).setItems(ways, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For recordings: index 0 saves at once, any other index only captures.
                if (flag == 2) {
                    if (which == 0) {
                        enotary.saveLiveRecord(appId, evidUserId, signKey, orgId);
                    } else {
                        enotary.takeRecord(appId, evidUserId, signKey, orgId);
                    }
                } else if (which == 0) {
                    enotary.savePicture(appId, evidUserId, signKey, orgId);
                } else if (which == 1) {
                    enotary.takePicture(appId, evidUserId, signKey, orgId);
                } else {
                    enotary.takePreviewPicture(appId, evidUserId, signKey, orgId);
                }
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled flow or missing data ends here, so the helpers below never receive a null
        // Intent.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Saved results go to saveEvidences as they are, captured files go through uploadCaptures
        // first, and only the live record passes true to pick the record upload.
        switch (requestCode) {
            case Enotary.REQUEST_CODE_FOR_PHONE_RECORD:
                saveEvidences(data.getStringExtra(Enotary.DATA_FOR_PHONE_RECORD));
                break;
            case Enotary.REQUEST_CODE_FOR_SAVE_PICTURE:
                saveEvidences(data.getStringExtra(Enotary.DATA_FOR_SAVE_PICTURE));
                break;
            case Enotary.REQUEST_CODE_FOR_SAVE_RECORD:
                saveEvidences(data.getStringExtra(Enotary.DATA_FOR_SAVE_RECORD));
                break;
            case Enotary.REQUEST_CODE_FOR_PHONE_VIDEO:
                saveEvidences(data.getStringExtra(Enotary.DATA_FOR_PHONE_VIDEO));
                break;
            case Enotary.REQUEST_CODE_FOR_CAMERA:
                // Both photo capture modes share the picture upload, so the series path needs no
                // branch of its own.
                uploadCaptures(data.getStringExtra(Enotary.DATA_FOR_CAMERA), false);
                break;
            case Enotary.REQUEST_FOR_CAMERA_PREVIEW:
                uploadCaptures(data.getStringExtra(Enotary.DATA_FOR_CAMERA_PREVIEW), false);
                break;
            case Enotary.REQUEST_CODE_FOR_LIVE_RECORD:
                uploadCaptures(data.getStringExtra(Enotary.DATA_FOR_LIVE_RECORD), true);
                break;
            case REQUEST_CODE_FOR_WEB:
                // Extras from ScanActivity; a null title is replaced by the url in
                // uploadWebEvidence.
                uploadWebEvidence(data.getStringExtra("url"), data.getStringExtra("filePath"), data.getStringExtra("title"));
                break;
        }
    }

    /**
     * The module's result {"data":[{evidId,evidName,createTime,...}]} is saved as it is, with the
     * kind and the evidence user added.
     */
    private void saveEvidences(String result) {
        // A missing extra is ignored without a message.
        if (result == null) {
            return;
        }
        String packet;
        try {
            JSONObject json = new JSONObject(result);
            // Adds the numeric kind and the evidence user to the module's object, e.g.
            // {"data":[...]} becomes {"data":[...],"type":1,"evidUserId":...} for a photo.
            json.put("type", flag);
            json.put("evidUserId", evidUserId);
            packet = json.toString();
        } catch (JSONException e) {
            showToast("取证数据有误");
            return;
        }
        // On success the list reloads; on failure the server message is shown.
        InfoApiClient.getInstance().saveEvidence(this, packet, reloadCallback);
    }

    /**
     * The module's capture result {"data":[{userId,filePath,fileId,...}]}: each file is saved as
     * evidence through the form upload.
     */
    private void uploadCaptures(String result, boolean record) {
        if (result == null) {
            return;
        }
        try {
            // A result without a data array, or an item missing userId, fileId or filePath, throws
            // and shows one toast; items before the bad one have already started uploading.
            JSONArray files = new JSONObject(result).getJSONArray("data");
            for (int i = 0; i < files.length(); i++) {
                JSONObject file = files.getJSONObject(i);
                // Takes the user id from each item, not from the evidUserId field.
                String user = file.getString("userId");
                String fileId = file.getString("fileId");
                String path = file.getString("filePath");
                if (record) {
                    // Each file starts its own upload with the same uploadCallback, which saves
                    // whatever reply it receives.
                    enotary.uploadRecordByForm(appId, signKey, user, fileId, path, "", uploadCallback);
                } else {
                    enotary.uploadPictureByForm(appId, signKey, user, fileId, path, "", uploadCallback);
                }
            }
        } catch (JSONException e) {
            showToast("取证数据有误");
        }
    }

    /**
     * A form upload's reply {resultData:{evidId,fileName,createTime}} is saved like a module result.
     */
    private final IGetEvid uploadCallback = new IGetEvid() {
        @Override
        public void getEvidInfo(String reply) {
            try {
                // Rebuilds the reply in the module's format, renaming fileName to evidName, so
                // saveEvidences adds type and evidUserId the same way on both paths.
                JSONObject saved = new JSONObject(reply).getJSONObject("resultData");
                JSONObject evid = new JSONObject();
                evid.put("evidId", saved.getString("evidId"));
                evid.put("evidName", saved.getString("fileName"));
                evid.put("createTime", saved.getString("createTime"));
                // For example resultData {evidId:"e1",fileName:"a.jpg",createTime:"t"} becomes
                // {"data":[{"evidId":"e1","evidName":"a.jpg","createTime":"t"}]}.
                saveEvidences(new JSONObject().put("data", new JSONArray().put(evid)).toString());
            } catch (JSONException e) {
                showToast("取证数据有误");
            }
        }
    };

    private void uploadWebEvidence(String url, String filePath, String title) {
        // Without a screenshot path nothing is uploaded, even when a url came back.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // The list reloads through reloadCallback once the upload succeeds.
        InfoApiClient.getInstance().uploadWebThread(this, userId, evidUserId, url, filePath, title != null ? title : url, reloadCallback);
    }

    /**
     * After a save, rename or delete: reloads the list.
     */
    private final ApiClient.ResultCallback reloadCallback = new ApiClient.ResultCallback() {
        @Override
        public void onSuccess(int code, String msg, Object data) {
            // The reload keeps the current search, since loadEvidences reads the search field
            // again.
            loadEvidences();
        }

        @Override
        public void onFailure(int code, String msg, Object data) {
            showToast(msg);
        }

        @Override
        public void onError() {
            showToastRes(R.string.net_error);
        }
    };

    @Override
    public void onAction(int position, int action) {
        // position indexes the shared list, so it matches the tapped row only while the adapter
        // shows this same list.
        EvidenceEntity.Content content = evidences.get(position);
        // 1 renames, 2 opens the custody letter, 3 deletes and 4 opens the file; other codes are
        // ignored.
        switch (action) {
            case 1:
                rename(content);
                break;
            case 2:
                // Opened in the module by evidence id; no reload follows, since nothing on the
                // list changes.
                enotary.showEvidLetter(appId, evidUserId, signKey, orgId, content.getEvidenceId(), null);
                break;
            case 3:
                delete(content);
                break;
            case 4:
                enotary.showEvidFile(appId, evidUserId, signKey, orgId, content.getEvidenceId(), null);
                break;
        }
    }

    private void rename(final EvidenceEntity.Content content) {
        final EditText nameEdit = new EditText(this);
        nameEdit.setSingleLine(true);
        // Prefills the remark name, or the original name when the remark is null or empty.
        nameEdit.setText(content.getRemarkname() == null || content.getRemarkname().isEmpty() ? content.getName() : content.getRemarkname());
        new AlertDialog.Builder(this)
                .setTitle("重命名")
                .setView(nameEdit)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a name of only spaces counts as empty; the dialog still
                        // closes after the toast and the rename is dropped.
                        String name = nameEdit.getText().toString().trim();
                        if (name.isEmpty()) {
                            showToast("名称不能为空");
                            return;
                        }
                        InfoApiClient.getInstance().renameEvidence(DetailActivity.this, content.getEvidenceId(), name, reloadCallback);
                    }
                })
                .show();
    }

    private void delete(final EvidenceEntity.Content content) {
        new DialogHelper(this).showWarnDialog("确定删除该证据?", "取消", "删除", new DialogHelper.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Deletion runs only after confirm; cancel does nothing.
                InfoApiClient.getInstance().deleteEvidence(DetailActivity.this, content.getEvidenceId(), reloadCallback);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }
}
