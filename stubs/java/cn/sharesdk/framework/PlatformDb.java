// Plain stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), which no registry serves: no
// one signs in here, so it holds no user and every value is null.
package cn.sharesdk.framework;

public class PlatformDb {

    public String getUserId() {
        return null;
    }

    public String getToken() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String get(String key) {
        return null;
    }
}
