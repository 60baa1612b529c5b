package cn.miletro.teeidentify_lib.ui;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Runs a clicked action. One that needs the camera waits for its permission: it runs at once when
 * granted, else after the user grants it.
 */
class CommandApplyFunction implements Function<CTIDServiceFragment.ThrottledAction, ObservableSource<?>> {
    final CTIDServiceFragment fragment;

    CommandApplyFunction(CTIDServiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public ObservableSource<?> apply(CTIDServiceFragment.ThrottledAction command) {
        if (command.needsCamera) {
            // The action is parked on the fragment, where the permission result can run it later.
            fragment.pendingAction = command.action;
            fragment.permissionRequester.requestPermissionsIfNeeded();
        } else {
            command.action.run();
        }
        // Always empty: this only triggers the action and emits nothing downstream.
        return Observable.empty();
    }
}
