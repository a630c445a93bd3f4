// Stand-in for ShareSDK's WeChat friends platform (share and sign-in cloud service, not available here): a plain stand-in.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
