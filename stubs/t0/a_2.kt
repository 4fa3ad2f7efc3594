// Stand-in for the location plugin's pending request: the Dart call's result that its answer goes to.
package t0

import io.flutter.plugin.common.MethodChannel

class a_2(val a: MethodChannel.Result)
