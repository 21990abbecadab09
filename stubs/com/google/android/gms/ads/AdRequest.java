// Stand-in for the ad SDK's ad request, which is not served here: it holds nothing and asks for nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Ignores the id, unlike the real builder, which records it.
         */
        public void addTestDevice(String deviceId) {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
