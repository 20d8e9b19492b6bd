/*
 * Supported means the enum name appears in the glue's feature list.
 */
package webcompat

enum class WebViewFeatureProbe {
    ALGORITHMIC_DARKENING;

    fun isSupported(): Boolean = name in WebViewCompatBridge.features
}
