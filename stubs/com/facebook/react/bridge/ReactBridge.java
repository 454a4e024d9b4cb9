// Stand-in for React Native's ReactBridge: no native library to load on a JVM.
package com.facebook.react.bridge;

public class ReactBridge {

    public static void staticInit() {
    }
}
