package com.soldatia.hkholidays;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Each new Item takes the next id from the shared counter: 1, 2, 3… in construction order.
 */
public class Item {
    public PublisherAdView mAdView;
    public static Integer ID = 1;
    public Integer id;
    public boolean newRequest;

    public Item() {
        this.id = ID++;
    }

}
