/*
 * Keeps per-process session state in one lazily created singleton: app id, busy flag, user info, a
 * callback, the current Activity, a data key and a list of evidence ids. Observers registered on
 * the observers field receive string messages through notifyObservers. reset clears only the busy
 * flag and app id; evidence ids need clearEvidIds.
 */
package com.galsavan.cloud.config;

import android.app.Activity;

import com.galsavan.cloud.act.IGetEvid;
import com.galsavan.cloud.entity.UserInfoEntity;
import com.galsavan.cloud.evidence.EvidenceSubject;
import com.galsavan.cloud.evidence.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile SessionManager instance;

    private String appId = "";

    // 默认存证类型  8 现场录音
    private String defaultEvidenceType="8";

    private String dataKey = "";

    private boolean busy = false;

    public UserInfoEntity userInfo;

    private IGetEvid evidCallback = null;

    private Activity currentActivity = null;

    private List<String> evidIds = new ArrayList<>();

    /**
     * Anonymous subject backed by a plain list; adding an observer already present does nothing,
     * and notification runs in registration order on the caller's thread.
     */
    public EvidenceSubject observers = new EvidenceSubject() {
        private List<Observer> observerList = new ArrayList<Observer>();

        @Override
        public void notifyObservers(String message) {
            for (Observer observer : observerList) {
                observer.Update(message);
            }
        }

        @Override
        public void addObserver(Observer observers) {
            if(!observerList.contains(observers)){
                observerList.add(observers);
            }
        }

        @Override
        public void removeObserver(Observer observer) {
            if(observerList.contains(observer)){
                observerList.remove(observer);
            }
        }

    };

    /** 单例 锁定 */
    public static SessionManager getInstance() {
        // The first null check skips locking once created; the second, inside the lock, stops two
        // racing threads from each building an instance.
        if (instance == null) {
            synchronized (SessionManager.class) {
                if(instance==null)
                {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }
    /** 重置 */
    public void reset() {
        setBusy(false);
        setAppId("");
    }
    /** 是否繁忙 */
    public boolean isProcessing() {
        return this.isBusy();
    }

    public void setUserInfo(UserInfoEntity user) {
        this.userInfo = user;
    }

    /**
     * Only the part after the first '?' is parsed, up to any second '?'; a url without '?' is
     * parsed whole, and a null url throws NullPointerException at contains. Only appId is read,
     * with the same pair rules as RegisterInfo.parseRegisterQuery.
     */
    public void parseAppIdFromUrl(String pageUrl) {
        Map<String,String> map = new HashMap<String,String>();
        map.clear();
        if(pageUrl.contains("?")){
            pageUrl = pageUrl.split("\\?", -1)[1];
        }

        if(pageUrl != null && pageUrl != ""){
            String[] paramsArr = pageUrl.split("&");
            for(int i =0;i<paramsArr.length;i++){
                String[] keyValue = paramsArr[i].split("=");
                if(keyValue.length == 2){
                    map.put(keyValue[0], keyValue[1]);
                }
            }
        }

        if(map.containsKey("appId")){
            setAppId(map.get("appId"));
        }

    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Builds a new array each call, so callers cannot change the stored list through it; it is
     * empty when no ids were added.
     */
    public String[] getEvidIds() {
        if (evidIds == null) {
            evidIds= new ArrayList<>();
        }
        String[] strings = new String[evidIds.size()];
        int length = evidIds.size();
        for(int i=0; i< length; i++){
            strings[i] = evidIds.get(i);
        }
        return strings;
    }

    public void setEvidCallback(IGetEvid evidCallback) {
        // A null callback is ignored, so once set the callback cannot be cleared through this
        // method.
        if (evidCallback != null) {
            this.evidCallback = evidCallback;
        }
    }

    public IGetEvid getEvidCallback() {
        return evidCallback;
    }

    public void clearEvidIds() {
        if (evidIds == null) {
            evidIds = new ArrayList<>();
        }else {
            evidIds.clear();
        }
    }

    public void addEvidId(String evidId) {
        if (evidIds == null) {
            evidIds = new ArrayList<>();
        }
        // Duplicates and null are appended as given.
        evidIds.add(evidId);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getDefaultEvidenceType() {
        return defaultEvidenceType;
    }
}
