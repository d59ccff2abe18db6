/* Stand-in for Tencent LiteAV's push listener (can't be had): what TXLivePusher reports to. */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {

    /** event is one of TXLivePusher's PUSH_* codes; param carries EVT_MSG and EVT_PARAM1/2. */
    void onPushEvent(int event, Bundle param);

    /** status carries VIDEO_FPS, VIDEO_WIDTH and VIDEO_HEIGHT. */
    void onNetStatus(Bundle status);
}
