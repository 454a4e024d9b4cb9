// Stand-in for React Native's JavaScript side, whose native bridge can't load on a JVM: a
// context whose JavaScript modules keep each call's arguments.
package com.facebook.react.bridge;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.*;

public class JavaScriptStandIn {

    public List<List<Object>> calls = new ArrayList<>();
    public ReactApplicationContext context;

    public JavaScriptStandIn(Context base) {
        context = new ReactApplicationContext(base);
        context.initializeWithInstance(proxy(CatalystInstance.class));
    }

    <T> T proxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            if (JavaScriptModule.class.isAssignableFrom(type)) { calls.add(Arrays.asList(args)); }
            Class<?> returned = method.getName().equals("getJSModule") ? (Class<?>) args[0] : method.getReturnType();
            return returned.isInterface() ? proxy(returned) : returned == boolean.class ? false : null;
        }));
    }
}
