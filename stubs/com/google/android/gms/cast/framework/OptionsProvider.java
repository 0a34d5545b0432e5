// Stand-in for the Google Cast SDK (play-services-cast-framework, not served; Chromecast is a device): only the members this app calls. Records what the app loads.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

/** Named in the manifest meta-data CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY. */
public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
