package com.umeng.update;

/**
 * Stand-in for the Umeng update description (the stand-in never finds a newer version).
 */
public class UpdateResponse {
}
