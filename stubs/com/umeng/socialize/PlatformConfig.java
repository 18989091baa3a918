// Stand-in for the Umeng social SDK's PlatformConfig, which no registry serves: it only keeps
// the app keys it is given.
package com.umeng.socialize;

public final class PlatformConfig {

    /**
     * Nothing here reads these; the SDK uses the keys when it talks to the platforms.
     */
    private static volatile String weixinId;
    private static volatile String weixinSecret;
    private static volatile String qqZoneId;
    private static volatile String qqZoneSecret;

    private PlatformConfig() {
    }

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String secret) {
        qqZoneId = id;
        qqZoneSecret = secret;
    }
}
