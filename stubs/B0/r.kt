// Stand-in for androidx.activity's synchronous result: its value d.
package B0

class r(val d: Any?)
