// Stand-in for a library's function type: apply_2 maps an input to an output.
package o

interface a_2<I, O> {
    fun apply_2(input: I): O
}
