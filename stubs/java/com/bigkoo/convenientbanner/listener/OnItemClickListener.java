// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner, 2.0.x API), which no
// registry serves: told the position of a clicked page.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
