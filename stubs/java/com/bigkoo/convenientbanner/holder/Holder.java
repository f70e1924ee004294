// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner, 2.0.x API), which no
// registry serves: one page of the banner; createView makes the page, UpdateUI binds its data.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
