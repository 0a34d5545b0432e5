// Stand-in for the Google Cast SDK (play-services-cast-framework, not served; Chromecast is a device): only the members this app calls. Records what the app loads.
package com.google.android.gms.cast.framework.media.widget;

import android.support.v7.app.AppCompatActivity;

/** The framework's full-screen remote control; here a plain AppCompatActivity for the app to extend. */
public class ExpandedControllerActivity extends AppCompatActivity {
}
