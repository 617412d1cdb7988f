package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.ShareContent;

/**
 * Stand-in for the Umeng social SDK's WeiXinShareContent (nothing is shared here).
 */
public class WeiXinShareContent extends ShareContent {
}
