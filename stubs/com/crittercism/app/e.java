// Stand-in for Crittercism's obfuscated entry point e.a(Context, String), which ChannelApplication
// calls; it is Crittercism.initialize under its obfuscated name.
package com.crittercism.app;

import android.content.Context;

public final class e {
    private e() {
    }

    public static void a(Context context, String appId) {
        Crittercism.initialize(context, appId);
    }
}
