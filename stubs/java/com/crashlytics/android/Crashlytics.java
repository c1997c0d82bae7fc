// Stand-in for Crashlytics (com.crashlytics.sdk.android, not served): a no-op Fabric kit.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
