/*
 * Carries the callback engine that callback invocations are sent to.
 */
package channels

import engine.CallbackEngine

class CallbackConfig(val engine: CallbackEngine)
