package com.cynolio.wifi;

/**
 * Groups remote types by brand, so an app discovers every type of its brand.
 */
public class RemoteTypeAggregator {

    public enum Brand {
        LG(RemoteType.LG_TV);

        private final RemoteType[] types;

        Brand(RemoteType... types) {
            this.types = types;
        }

        public RemoteType[] getAggregatedTypes() {
            return types;
        }
    }
}
