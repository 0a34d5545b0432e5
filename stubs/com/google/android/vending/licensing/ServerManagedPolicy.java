// Stand-in for the Play Licensing library (LVL; its licence server cannot be reached here): only the members this app calls. It always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
