/* Stand-in for Baidu's location listener (can't be had): what LocationClient reports to. */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
