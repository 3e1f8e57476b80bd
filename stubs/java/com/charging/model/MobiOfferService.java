package com.charging.model;

import android.content.Context;

/** Stand-in for the offer SDK's service: the country of the device's locale. */
public final class MobiOfferService {
    private MobiOfferService() {
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
