/*
 * Helper that always throws IllegalArgumentException with the given message and never returns
 * normally.
 */
package com.caldanor.hcm.hcmcloud.net.utils;

/**
 * 只是抛出非法参数异常。
 */
public class Exceptions {
    public static void illegalArgument(String msg) {
        throw new IllegalArgumentException(msg);
    }
}
