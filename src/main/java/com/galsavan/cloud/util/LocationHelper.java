/*
 * Wraps the Baidu LocationClient in two modes chosen by start. With a LocationCallback, the first
 * fix is passed to it, or null when the fix is unusable, and the helper then stops itself. Without
 * a callback, each periodic fix is stored in the inner LocationInfo, which callers read through
 * getLocationInfo until they call stop. stop unregisters and releases the client, but the last
 * stored fix stays readable.
 */
package com.galsavan.cloud.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 封装的百度定位工具类
 *
 */
@SuppressWarnings("ALL")
public class LocationHelper {

    /**
     * Interval, in milliseconds, between the repeated fixes the client delivers after start.
     */
    private static final int SCAN_SPAN_MS = 3000;
    /**
     * This literal equals Double.MIN_VALUE, the latitude that both the receiver and
     * hasValidLocation treat as a failed fix.
     */
    private static final double MIN_SENTINEL = 5E-324D;
    /** 成功 */
    public static final int RESULT_SUCCESS        = 0;
    /** 上下文为NULL */
    public static final int RESULT_NO_CONTEXT     = 2;
    /** 百度定位的坐标类型： bd09ll */
    public static final String COORD_TYPE_BD09LL= "bd09ll";
    private LocationClient locationClient = null;
    private BDLocationListener locationListener;
    private LocationInfo locationInfo = new LocationInfo();
    
    public LocationHelper(){}

    /***
     * 开始获取位置信息($locationInfo)
     * 一定要调用这个方法后,调用{@link this#getLocationInfo()}获取定位信息
     * @param context
     * @return
     */
    public int start(Context context){
        return start(context, null);
    }

    /**
     * 启动定位
     * @param context       上下文
     * @param callback      定位结束后的回调
     * @return  int         RESULT_* 结果
     */
    public int start(Context context, LocationCallback callback){
        if(context == null){
            return RESULT_NO_CONTEXT;
        }
        // Each start creates a new client bound to the given context and registers a fresh
        // receiver. It asks for high-accuracy fixes in bd09ll coordinates, with street addresses.
        locationClient = new LocationClient(context);
        locationListener = new LocationReceiver();
        locationClient.registerLocationListener(locationListener);

        LocationClientOption option = new LocationClientOption();
        option.setIgnoreKillProcess(false);
        option.setLocationNotify(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType(COORD_TYPE_BD09LL);
        option.setScanSpan(SCAN_SPAN_MS);
        option.setIsNeedAddress(true);

        locationClient.setLocOption(option);
        locationClient.start();
        // The receiver checks this field on each fix to decide whether to hand the fix to the
        // callback or keep it in locationInfo.
        this.callback = callback;

        return RESULT_SUCCESS;
    }

    /***
     * 获取定位信息
     * @return
     */
    public LocationInfo getLocationInfo(){
        return locationInfo;
    }

    /***
     * 停止定位,退出定位回调
     */
    public void stop(){
        if (null != locationClient) {
            if(null != locationListener){
                locationClient.unRegisterLocationListener(locationListener);
            }
            locationClient.stop();
        }
        // The fields are cleared even when no client existed, so stop can be called repeatedly;
        // locationInfo is not reset and keeps the last stored fix.
        locationClient = null;
        callback = null;
    }

    /***
     * 位置结果信息
     */
    public class LocationInfo {

        public static final int COORD_OTHER = 1;
        static final int COORD_NONE     = 0;
        static final int COORD_BD09LL = 2;
        BDLocation location;

        /**
         * 城市的完整代码
         * @return 城市代码
         */
        public String getCityCode(){
            if(!hasValidLocation()){
                return "";
            }
            return location.getCityCode();
        }

        /***
         * 纬度
         * @return 纬度
         */
        public double getLatitude(){
            if (!hasValidLocation()) {
                return 0D;
            }
            return location.getLatitude();
        }

        /***
         * 经度
         * @return 经度
         */
        public double getLongitude(){
            if (!hasValidLocation()) {
                return 0D;
            }
            return location.getLongitude();
        }



        /**
         * 坐标类型{@link LocationInfo#COORD_OTHER},{@link LocationInfo#COORD_BD09LL}.
         * @return
         */
        public int getCoordTypeCode(){
            // A null location counts as bd09ll: a null location or the bd09ll coordinate type
            // gives COORD_BD09LL (2), and any other type gives COORD_OTHER (1).
            return (null == location || COORD_TYPE_BD09LL.equals(location.getCoorType())) ? COORD_BD09LL : COORD_OTHER;
        }

        /***
         * 返回地址
         * @return
         */
        public String getAddress(){
            return hasValidLocation() ? location.getAddrStr() :  "";
        }

        /***
         * 返回坐标类型,未知时为:{@link #COORD_TYPE_BD09LL}
         * @return
         */
        public String getCoordTypeName(){
            return (null == location || null == location.getCoorType()) ? COORD_TYPE_BD09LL : location.getCoorType();
        }

        /***
         * 定位信息是否有效
         * @return
         */
        public boolean hasValidLocation(){
            // A fix is valid when present and its latitude is not Double.MIN_VALUE; otherwise the
            // getters return empty strings or 0.
            return null != location && Double.MIN_VALUE != location.getLatitude();
        }
    }

    /***
     * 封装好的定位信息
     *
     */
    public interface LocationCallback {

        void onLocationReceived(BDLocation location);
    }

    private LocationCallback callback;
    
    private class LocationReceiver implements BDLocationListener {
        private LocationReceiver() {
            
        }

        public void onReceiveLocation(BDLocation bdLocation) {
            if (callback != null) {
                // In callback mode, a null fix or one with the sentinel latitude is reported as
                // null, and stop then ends the updates.
                boolean success = bdLocation != null && bdLocation.getLatitude() != MIN_SENTINEL;
                callback.onLocationReceived(success ? bdLocation : null);
                stop();
            } else {
                // Without a callback, each fix, valid or not, overwrites the stored one, and
                // hasValidLocation filters out bad ones when they are read.
                LocationHelper.this.locationInfo.location = bdLocation;
            }
        }
    }
}
