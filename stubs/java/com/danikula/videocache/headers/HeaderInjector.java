// Replacement for AndroidVideoCache's com.danikula.videocache.headers.HeaderInjector: headers for a proxied URL.
package com.danikula.videocache.headers;

import java.util.Map;

public interface HeaderInjector {
    Map<String, String> addHeaders(String url);
}
