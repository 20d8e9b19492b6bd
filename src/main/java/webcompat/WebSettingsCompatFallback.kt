/*
 * Subclass of WebSettingsCompatAdapter that adds nothing, passing both arguments straight through.
 */
package webcompat

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import webadapter.WebSettingsCompatAdapter

class WebSettingsCompatFallback(boundary: WebSettingsBoundaryInterface?, kind: Int) :
    WebSettingsCompatAdapter(boundary, kind)
