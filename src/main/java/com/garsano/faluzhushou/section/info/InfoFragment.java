/*
 * Builds the home tab: a pull-to-refresh list whose header holds navigation links and a carousel
 * of top ads, followed by video items and a bottom ad. On view creation it renders the home
 * content cached in shared preferences under "home_cache" if that parses; otherwise it requests
 * the ad list. Each successful request rewrites the cache and re-renders through showContent,
 * which refills videoList and rebuilds the list adapter. The fragment stays registered on the
 * default EventBus from view creation until onDestroyView, so LinkInfo events can raise a video's
 * comment count while the view exists.
 */
package com.garsano.faluzhushou.section.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jacky.log.Logger;
import com.garsano.faluzhushou.App;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseFragment;
import com.garsano.faluzhushou.general.utils.ApiConfig;
import com.garsano.faluzhushou.general.utils.AesCipher;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.widget.adcycle.CycleItem;
import com.garsano.faluzhushou.general.widget.adcycle.CycleViewPager;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshListView;
import com.garsano.faluzhushou.section.WebViewActivity;
import com.garsano.faluzhushou.section.entity.InfoEntity;
import com.garsano.faluzhushou.section.event.LinkInfo;
import com.garsano.faluzhushou.section.info.adapter.AdCycleAdapter;
import com.garsano.faluzhushou.section.info.adapter.VideoListAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;
import com.garsano.faluzhushou.section.info.baiwembaida.WenDaActivity;
import com.garsano.faluzhushou.section.info.faguidaquan.FaGuiActivity;
import com.garsano.faluzhushou.section.info.falujiangtang.JTDetailActivity;
import com.garsano.faluzhushou.section.info.falujiangtang.JiangTangActivity;
import com.garsano.faluzhushou.section.info.falujiangtang.MoreVideoActivity;
import com.garsano.faluzhushou.section.info.liuyanzixun.ZiXunActivity;
import com.garsano.faluzhushou.section.info.search.SearchActivity;
import com.garsano.faluzhushou.section.info.tool.ToolActivity;
import com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaActivity;
import com.garsano.faluzhushou.section.info.zaixiankaoshi.OnlineTestActivity;
import com.garsano.faluzhushou.section.info.zhengjuliucun.LiuCunActivity;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InfoFragment extends BaseFragment {

    private View rootView;
    private PullToRefreshListView listView;
    private TextView fahuiText;
    private TextView shuofaText;
    private TextView liucunText;
    private TextView wendaText;
    private TextView zixunText;
    private TextView xinyongText;
    private TextView jiangtangText;
    private TextView kaoshiText;
    private CycleViewPager cycleViewPager;
    VideoListAdapter videoAdapter;
    AdCycleAdapter footerAdapter;
    /**
     * Built from the content's bottom list and handed to whichever adapter refreshAdapter creates;
     * null when the content has no bottom list.
     */
    private CycleItem bottomAd;
    /**
     * Backs the video adapter and the item-click lookup; showContent clears and refills it in
     * place, and LinkInfo events edit its entries.
     */
    private List<InfoEntity.VideoList> videoList = new ArrayList<InfoEntity.VideoList>();
    private List<CycleItem> footerItems = new ArrayList<CycleItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_info, null);
        initListView();
        initSearch();
        return rootView;
    }

    /*****
     * 初始化推荐页面
     *****/
    private void initListView() {
        // Guarded so a recreated view does not register the same fragment twice; onDestroyView
        // undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        listView = (PullToRefreshListView) rootView.findViewById(R.id.xl_videoList);

        View headView = getActivity().getLayoutInflater().inflate(R.layout.view_video_head, null);
        // The carousel is a fragment declared in the layout, so it is found through the fragment
        // manager rather than as a view.
        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.cycleViewPager1);
        fahuiText = (TextView) headView.findViewById(R.id.tv_fahui);
        shuofaText = (TextView) headView.findViewById(R.id.tv_shuofa);
        liucunText = (TextView) headView.findViewById(R.id.tv_liucun);
        wendaText = (TextView) headView.findViewById(R.id.tv_wenda);
        zixunText = (TextView) headView.findViewById(R.id.tv_zixun);
        xinyongText = (TextView) headView.findViewById(R.id.tv_xinyong);
        jiangtangText = (TextView) headView.findViewById(R.id.tv_jiangtang);
        kaoshiText = (TextView) headView.findViewById(R.id.tv_kaoshi);
        View headInfo = headView.findViewById(R.id.tv_head_info);

        // Every navigation view gets its own NavClickListener, which picks the destination from
        // the clicked view's id.
        headView.findViewById(R.id.tv_tool).setOnClickListener(new NavClickListener());
        fahuiText.setOnClickListener(new NavClickListener());
        shuofaText.setOnClickListener(new NavClickListener());
        liucunText.setOnClickListener(new NavClickListener());
        wendaText.setOnClickListener(new NavClickListener());
        zixunText.setOnClickListener(new NavClickListener());
        xinyongText.setOnClickListener(new NavClickListener());
        jiangtangText.setOnClickListener(new NavClickListener());
        kaoshiText.setOnClickListener(new NavClickListener());

        headInfo.setOnClickListener(new NavClickListener());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表前有刷新头和头部视图两项
                int index = position - 2;
                // Example: position 2 maps to videoList index 0; positions 0 and 1, and any
                // position past the last video, are ignored.
                if (index < 0 || index >= videoList.size()) {
                    return;
                }
                Intent intent = new Intent(getContext(), JTDetailActivity.class);
                intent.putExtra("videoId", videoList.get(index).getId());
                intent.putExtra("videoUrl", videoList.get(index).getVideo());
                getContext().startActivity(intent);
            }
        });

        // Only pull-down reloads; the pull-up handler just ends the refresh state without loading.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadHomeData();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                });
            }
        });

        // The header goes in before any setAdapter call, which showContent makes below; ListView
        // on older Android versions requires that order.
        listView.getRefreshableView().addHeaderView(headView);

        footerItems.clear();

        InfoEntity.Content content = null;
        // A cached copy is rendered without any network request, so fresh data then arrives only
        // on pull-down. Gson returns null for a null string, which also leads to loadHomeData.
        try {
            String contentStr = SharedPreferencesUtil.getString3(getActivity(), "home_cache");
            Gson json = new Gson();
            content = json.fromJson(contentStr, InfoEntity.Content.class);
        } catch (Exception e) {
            // 缓存不可用时重新请求
        }

        if (content != null) {
            showContent(content);
        } else {
            loadHomeData();
        }
    }

    private void initSearch() {
        TextView searchText = (TextView) rootView.findViewById(R.id.title_right_iv);
        searchText.setVisibility(View.VISIBLE);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    private void loadHomeData() {
        InfoApiClient.getInstance().getAdvertiseList(getContext(), new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int status, String message, Object data) {
                // Both caches are written before the detach check, so a response that arrives
                // after the fragment leaves its activity still updates the stored copy; the
                // evidence string goes under its own key.
                final InfoEntity.Content content = ((InfoEntity) data).getContent();
                Gson json = new Gson();
                SharedPreferencesUtil.putString(App.getInstance(), "home_cache", json.toJson(content));
                SharedPreferencesUtil.putString(App.getInstance(), "evidence_ad_cache", content.getEvidence());
                // getActivity returns null once the fragment is detached; each callback stops here
                // instead of touching views.
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ends the refresh spinner whether this load came from a pull or from the
                        // initial load.
                        listView.onRefreshComplete();
                        showContent(content);
                    }
                });
            }

            @Override
            public void onFailure(int status, final String message, Object data) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onError() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                        Toast.makeText(getContext(), "网络错误请重试！", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void showContent(InfoEntity.Content content) {
        // A null content changes nothing but the mode; otherwise the videos, carousel items and
        // bottom ad are all replaced, and then the list adapter is rebuilt.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        if (content != null) {
            videoList.clear();
            videoList.addAll(content.getVideoList());
            // 设置循环
            cycleViewPager.setLoop(true);
            // 设置自动切换
            cycleViewPager.setAutoScroll(true);
            // 设置轮播数据
            cycleViewPager.setItems(content.getTopList(), 1, cycleListener);

            // The bottom list's name becomes the CycleItem description and its pic the image; no
            // id is copied.
            InfoEntity.imgaeList bottomList = content.getBottomList();
            if (bottomList != null) {
                bottomAd = new CycleItem();
                bottomAd.setDescription(bottomList.getName());
                bottomAd.setPic(bottomList.getPic());
            } else {
                bottomAd = null;
            }

            refreshAdapter();
        }
    }

    /**
     * Builds a new adapter on every call. With at least one video, VideoListAdapter gets the
     * videos plus bottomAd; with none, AdCycleAdapter shows footerItems, which holds only bottomAd
     * or nothing. Example: zero videos and no bottom list give an empty footer adapter.
     */
    void refreshAdapter() {
        if (videoList.size() > 0) {
            videoAdapter = new VideoListAdapter(getActivity(), videoList, R.layout.view_home_video_item, bottomAd);
            listView.setAdapter(videoAdapter);
        } else {

            footerItems.clear();
            if (bottomAd != null) {
                footerItems.add(bottomAd);
            }

            footerAdapter = new AdCycleAdapter(getActivity(), footerItems, R.layout.view_video_footer);
            listView.setAdapter(footerAdapter);
        }
    }

    /**
     * Passes the item's id and name as the "id" and "title" extras that AdDetailActivity reads.
     */
    private CycleViewPager.ItemClickListener cycleListener = new CycleViewPager.ItemClickListener() {
        @Override
        public void onItemClick(CycleItem info, int position, View view) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AdDetailActivity.class);
            intent.putExtra("id", info.getId());
            intent.putExtra("title", info.getName());
            startActivity(intent);
        }
    };

    /**
     * Formats the current time, AES-encrypts it and URL-encodes the result as the sign query
     * parameter of a page opened in WebViewActivity. If either step throws, the message is logged
     * and the page still opens with sign as it stood when the exception hit.
     */
    private void launchLaw() {
        String dateStr = DateUtils.formatWithPattern("yyyy/MM/dd HH:mm:ss", Calendar.getInstance().getTimeInMillis(), true);
        String sign = null;
        try {
            sign = AesCipher.getInstance().encrypt(dateStr);
            sign = URLEncoder.encode(sign, "utf-8");
        } catch (Exception e) {
            Logger.log("launchLaw", e.getMessage());
        }
        String url = String.format("http://temp.pkulaw.cn:8081/?sign=%s", sign);
        startActivity(WebViewActivity.createIntent(getActivity(), url));
    }

    /**
     * Pairs with the registration in initListView, so events stop reaching a fragment whose views
     * are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers this on the main thread by its method-name convention. Only key "1" is
     * handled: the first video whose id equals the event value gets its comment count raised by
     * one and the list is rebuilt; with no match nothing changes.
     */
    public void onEventMainThread(LinkInfo event) {
        if ("1".equals(event.getKey())) {
            for (InfoEntity.VideoList one : videoList) {
                if (one.getId().equals(event.getValue())) {
                    one.setCommentCount(one.getCommentCount() + 1);
                    refreshAdapter();
                    break;
                }
            }
        }
    }

    /**
     * Most ids only pick a target class, which is launched once after the switch. The tv_xinyong
     * and tv_head_info cases start their screen inside the switch and leave target null, and an
     * unknown id starts nothing.
     */
    private class NavClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            Class target = null;
            switch (v.getId()) {
                case R.id.tv_tool:
                    target = ToolActivity.class;
                    break;
                case R.id.tv_zixun:
                    target = ZiXunActivity.class;
                    break;
                case R.id.tv_fahui:
                    target = FaGuiActivity.class;
                    break;
                case R.id.tv_jiangtang:
                    target = JiangTangActivity.class;
                    break;
                case R.id.tv_kaoshi:
                    target = OnlineTestActivity.class;
                    break;
                case R.id.tv_liucun:
                    target = LiuCunActivity.class;
                    break;
                case R.id.tv_shuofa:
                    target = ShuoFaActivity.class;
                    break;
                case R.id.tv_wenda:
                    target = WenDaActivity.class;
                    break;
                case R.id.tv_xinyong:
                    // Opens a web page built from ApiConfig.baseUrl, with its own title, rather
                    // than a native screen.
                    startActivity(WebViewActivity.createIntent(getContext(), ApiConfig.baseUrl + "qcc/list", "信用查询"));
                    break;
                case R.id.tv_head_info:
                    Intent videoIntent = new Intent(getContext(), MoreVideoActivity.class);
                    getContext().startActivity(videoIntent);
                    break;
            }
            if (target != null) {
                intent = new Intent(getContext(), target);
                startActivity(intent);
            }
        }
    }
}
