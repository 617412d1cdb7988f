package com.umeng.socialize.exception;

/**
 * Stand-in for the Umeng social SDK's exception (a type only; never raised here).
 */
public class SocializeException extends Exception {
}
