// Stand-in for libVLC (org.videolan.libvlc; the served AAR holds only native libraries): only the members this app calls. No decoding or rendering.
package org.videolan.libvlc.util;

import android.content.Context;

public class VLCUtil {

    public static boolean hasCompatibleCPU(Context context) {
        return true;
    }
}
