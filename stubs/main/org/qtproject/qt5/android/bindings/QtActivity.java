// Stand-in for Qt for Android's host activity (not served from a registry): a plain Activity, so
// that MainActivity runs under Robolectric. It loads no Qt libraries and no native client.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
