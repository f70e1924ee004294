// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner, 2.0.x API), which no
// registry serves: makes a new Holder for each page the banner shows.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
