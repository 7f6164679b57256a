// Stand-in for the share SDK's platforms: the ones the share dialogs name.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, GENERIC, QZONE, TENCENT, SINA, RENREN
}
