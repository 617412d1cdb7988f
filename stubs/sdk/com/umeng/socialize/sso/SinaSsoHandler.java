package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng social SDK's Sina handler (offline, registers nothing).
 */
public class SinaSsoHandler extends UMSsoHandler {
}
