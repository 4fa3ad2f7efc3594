// Stand-in for the activity's own result registry.
package c

import e.h_2

class j_2 : h_2()
