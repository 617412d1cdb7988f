package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social SDK's QZoneShareContent (nothing is shared here).
 */
public class QZoneShareContent extends ShareContent {
}
