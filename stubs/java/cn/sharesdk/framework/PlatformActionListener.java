// Plain stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework), which no registry
// serves: the outcome of a sign-in or share; here only onError is ever called.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
