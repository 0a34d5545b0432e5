// Stand-in for the Play Licensing library (LVL; its licence server cannot be reached here): only the members this app calls. It always refuses.
package com.google.android.vending.licensing;

/** Licence response codes passed to LicenseCheckerCallback. */
public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
