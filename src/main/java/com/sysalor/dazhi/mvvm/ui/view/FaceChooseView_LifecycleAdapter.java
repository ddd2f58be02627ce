/*
 * Forwards lifecycle events to a FaceChooseView: callMethods does nothing on the any-event pass
 * and calls the receiver's release on ON_DESTROY.
 */
package com.sysalor.dazhi.mvvm.ui.view;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class FaceChooseView_LifecycleAdapter
        implements GeneratedAdapter {

    final FaceChooseView mReceiver;

    FaceChooseView_LifecycleAdapter(FaceChooseView receiver) {

        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {

        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        // With a logger, release runs only if approveCall reports it has not yet been called for
        // this event type; without a logger it runs every time ON_DESTROY arrives.
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("release", 1)) {
                mReceiver.release();
            }
            return;
        }
    }
}
