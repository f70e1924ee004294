// Plain stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone), which no registry
// serves: not available here (see Platform).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
