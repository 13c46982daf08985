/*
 * Passes lifecycle events to an AppOpenManager. Only ON_START reaches it, by calling its onStart
 * when the optional MethodCallsLogger allows it, and every other event is ignored.
 */
package com.bt.rikyou.overlappingdisappear.activity;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager mReceiver;

    AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        // Calls made with onAny set are dropped, so onStart runs only on the ON_START dispatch
        // itself.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With no logger the call always goes through; a logger may refuse a repeated onStart
            // for the same dispatch.
            if (logger == null || logger.approveCall("onStart", 1)) {
                mReceiver.onStart();
            }
            return;
        }
    }
}
