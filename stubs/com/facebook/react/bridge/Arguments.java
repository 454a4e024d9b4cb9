// Stand-in for React Native's Arguments: its maps are native, so here they are Java-only.
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
