// Replacement for youth banner 1.4's com.youth.banner.listener.OnBannerListener (click on a banner page).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
