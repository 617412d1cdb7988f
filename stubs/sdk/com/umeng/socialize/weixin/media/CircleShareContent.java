package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.ShareContent;

/**
 * Stand-in for the Umeng social SDK's CircleShareContent (nothing is shared here).
 */
public class CircleShareContent extends ShareContent {
}
