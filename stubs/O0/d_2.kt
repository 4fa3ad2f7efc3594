// Stand-in for Play services' location settings response: its result a, whose states d tell whether
// GPS (c) and network (d) location are usable.
package O0

class d_2(val a: Result) {
    class Result(val d: States?)

    class States(val c: Boolean, val d: Boolean)
}
