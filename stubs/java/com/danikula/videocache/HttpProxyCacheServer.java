// Stand-in for AndroidVideoCache's com.danikula.videocache.HttpProxyCacheServer (a local caching proxy):
// no proxy runs, getProxyUrl hands back the URL it was given; the Builder's settings are accepted and unused.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.headers.HeaderInjector;

import java.io.File;

public class HttpProxyCacheServer {

    private HttpProxyCacheServer() {
    }

    public String getProxyUrl(String url) {
        // The library returns a local proxy or cached-file URL.
        return url;
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public Builder cacheDirectory(File file) {
            return this;
        }

        public Builder headerInjector(HeaderInjector headerInjector) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
