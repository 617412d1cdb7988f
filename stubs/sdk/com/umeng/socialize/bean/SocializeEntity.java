package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's share entity (a type only; the stand-in passes null).
 */
public class SocializeEntity {
}
