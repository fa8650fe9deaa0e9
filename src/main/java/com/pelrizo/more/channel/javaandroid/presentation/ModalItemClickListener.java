package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

/**
 * Click listener for a modal header action: the ids "debugConsole" and "versionInfo" open the
 * developer console and the debug preferences, and any other id opens its item through the owning
 * view's listener.
 */
class ModalItemClickListener implements View.OnClickListener {
    final ModalFragment owner;
    final String id;
    final com.pelrizo.java.util.Dictionary2 listener;

    ModalItemClickListener(ModalFragment owner, String id, com.pelrizo.java.util.Dictionary2 listener) {
        this.owner = owner;
        this.id = id;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener on the owning view, nothing happens, including for the two special
        // ids.
        if(owner.owner.listener != null) {
            if("debugConsole".equals(id)) {
                owner.owner.showDeveloperConsole();
            } else if("versionInfo".equals(id)) {
                AbstractFlowView.openDebugPreferences(owner.context);
            } else {
                owner.owner.listener.openItem(listener, owner.owner.getKernelChannel());
            }
        }
    }
}
