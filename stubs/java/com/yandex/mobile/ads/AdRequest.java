package com.yandex.mobile.ads;

import android.location.Location;

/**
 * Stand-in for the Yandex ads SDK's ad request (an ad service; not rebuilt).
 */
public class AdRequest {
    public static class Builder {
        private Location location;

        public Builder withLocation(Location value) {
            location = value;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(location);
        }
    }

    private final Location location;

    private AdRequest(Location location) {
        this.location = location;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Location getLocation() {
        return location;
    }
}
