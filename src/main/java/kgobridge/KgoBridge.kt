package kgobridge

import actions.ActionHandler
import dependencies.BridgeCallbackHandler
import dependencies.LocationActivityRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import location.LocationProvider

class KgoBridgeCallbackAction(handler: BridgeCallbackHandler) : ActionHandler
class KgoBridgeDefaultAction : ActionHandler
class KgoBridgeInitAction : ActionHandler
class KgoBridgeLocationAction(scope: CoroutineScope, provider: LocationProvider, requester: LocationActivityRequester) : ActionHandler
class KgoBridgePageStateAction(scope: CoroutineScope, pageStateChanges: MutableSharedFlow<String>) : ActionHandler
