// Stand-in for the glue of the installed WebView package: it names the features it supports and
// converts WebSettings into handlers that record the darkening flag, which
// isAlgorithmicDarkeningAllowed reads back (Robolectric's WebSettings keeps no such flag).
package org.chromium.support_lib_glue;

import android.webkit.WebSettings;
import java.lang.reflect.InvocationHandler;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class WebViewGlue {
    private static final Map<WebSettings, Boolean> DARKENING = Collections.synchronizedMap(new WeakHashMap<>());

    private WebViewGlue() {}

    public static String[] getSupportedFeatures() {
        return new String[] {"ALGORITHMIC_DARKENING"};
    }

    public static InvocationHandler getWebkitToCompatConverter() {
        // Only convertSettings and setAlgorithmicDarkeningAllowed work; other calls throw, unlike
        // the real glue.
        return (proxy, method, args) -> {
            if (!method.getName().equals("convertSettings")) {
                throw new UnsupportedOperationException(method.getName());
            }
            WebSettings settings = (WebSettings) args[0];
            return (InvocationHandler) (settingsProxy, settingsMethod, settingsArgs) -> {
                if (!settingsMethod.getName().equals("setAlgorithmicDarkeningAllowed")) {
                    throw new UnsupportedOperationException(settingsMethod.getName());
                }
                DARKENING.put(settings, (Boolean) settingsArgs[0]);
                return null;
            };
        };
    }

    public static boolean isAlgorithmicDarkeningAllowed(WebSettings settings) {
        return Boolean.TRUE.equals(DARKENING.get(settings));
    }
}
