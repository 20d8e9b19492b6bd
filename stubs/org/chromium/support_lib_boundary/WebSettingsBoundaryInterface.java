// Stand-in for the WebView support library's boundary interface: only the member this project calls.
package org.chromium.support_lib_boundary;

public interface WebSettingsBoundaryInterface {
    void setAlgorithmicDarkeningAllowed(boolean allow);
}
