// Stand-in for Google Mobile Ads (not served here): the status handed on when initialisation ends.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
