package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social SDK's QQShareContent (nothing is shared here).
 */
public class QQShareContent extends ShareContent {
}
