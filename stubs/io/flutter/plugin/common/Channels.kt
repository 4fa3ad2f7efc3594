// Stand-in for Flutter's platform channels: each channel hands its handler to the messenger under its name,
// where the Dart side (here the start and the tests) finds it.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = HashMap<String, Any>()
}

class MethodCall(val method: String, val arguments: Any?) {
    fun <T> argument(key: String): T? {
        @Suppress("UNCHECKED_CAST")
        return (arguments as Map<*, *>?)?.get(key) as T?
    }
}

class MethodChannel(val messenger: BinaryMessenger, val name: String) {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }
}

class EventChannel(val messenger: BinaryMessenger, val name: String) {
    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)
        fun onCancel(arguments: Any?)
    }

    fun interface EventSink {
        fun success(event: Any?)
    }

    fun setStreamHandler(handler: StreamHandler) {
        messenger.handlers[name] = handler
    }
}
