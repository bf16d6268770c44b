// Stand-in for com.bigkoo.convenientbanner.listener.OnItemClickListener (ConvenientBanner library,
// not served by Maven Central): a tap on the page at position.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
