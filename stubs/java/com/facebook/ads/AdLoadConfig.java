// Stand-in for Facebook Audience Network's load-ad configs (buildLoadAdConfig().withAdListener(l).build()):
// one builder for every ad type, holding the listener the load answers.
package com.facebook.ads;

public final class AdLoadConfig<L extends AdListener> {
    L listener;

    AdLoadConfig() {
    }

    public AdLoadConfig<L> withAdListener(L listener) {
        this.listener = listener;
        return this;
    }

    public AdLoadConfig<L> build() {
        return this;
    }
}
