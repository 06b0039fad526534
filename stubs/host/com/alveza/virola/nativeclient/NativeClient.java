// Stand-in for the native Virola client (C++, loaded by Qt, not part of this code): what the
// client receives through the native methods, in order, for a run to read. The shadows in this
// folder, listed in robolectric.properties, take the place of the native methods.
package com.alveza.virola.nativeclient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeClient {
    /** One native call: the method's name, the handle it carried, then its other arguments. */
    public record Call(String method, long handle, List<Object> args) {
        public Call(String method, long handle, Object... args) {
            this(method, handle, Arrays.asList(args));
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    private NativeClient() {}

    static synchronized void received(String method, long handle, Object... args) {
        calls.add(new Call(method, handle, args));
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
