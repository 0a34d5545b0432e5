// Stand-in for the Play Licensing library (LVL; its licence server cannot be reached here): only the members this app calls. It always refuses.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
