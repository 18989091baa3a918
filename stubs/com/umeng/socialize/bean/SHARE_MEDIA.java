// Stand-in for the Umeng social SDK's SHARE_MEDIA, which no registry serves: only the platforms
// the app uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    QQ
}
