package com.umeng.socialize.exception;

/**
 * Stand-in for the Umeng social error type (the stand-in sign-in never raises it).
 */
public class SocializeException extends Exception {
}
