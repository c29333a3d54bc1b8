/*
 * Two string constants shared by native feed ads; the class can't be instantiated.
 */
package com.seldenix.ssp.ad.constant;

public final class NativeFeedAdTypes {
    public static final String NATIVE = "native";
    public static final String SOURCE = "nmssp";

    private NativeFeedAdTypes() {
    }
}
