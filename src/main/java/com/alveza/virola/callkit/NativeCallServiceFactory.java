/*
 * Creates the NativeCallService for this device, NativeCallService_v26 from Android 8 and
 * NativeCallService_v23 before that, handing each one the context and native handle.
 */
package com.alveza.virola.callkit;

import android.content.Context;
import android.os.Build;

import com.alveza.virola.callkit.v23.NativeCallService_v23;
import com.alveza.virola.callkit.v26.NativeCallService_v26;

public class NativeCallServiceFactory {
    static NativeCallService createCallService(Context context, long handle) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NativeCallService_v26(context, handle);
        }
        else {
            return new NativeCallService_v23(context, handle);
        }
    }
}
