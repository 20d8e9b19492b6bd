/*
 * Forwards the algorithmic darkening flag to the boundary object; a null boundary makes the call a
 * no-op.
 */
package webadapter

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface

open class WebSettingsCompatAdapter(
    private val boundary: WebSettingsBoundaryInterface?,
    private val kind: Int,
) {
    fun setAlgorithmicDarkening(enabled: Boolean) {
        boundary?.setAlgorithmicDarkeningAllowed(enabled)
    }
}
