// Stand-in for the host platform: the apps' metadata; the stand-in's app id is the one it is asked for.
package kd.bos.entity;

public class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appId) {
        return new AppInfo(appId);
    }
}
