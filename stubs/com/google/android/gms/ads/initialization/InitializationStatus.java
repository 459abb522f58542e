// Stand-in for Google Mobile Ads (play-services-ads, not served): the status passed to the init callback.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    /**
     * Values are typed Object here, while the SDK's map holds AdapterStatus values.
     */
    Map<String, Object> getAdapterStatusMap();
}
