// Stand-in for the process camera provider's state: a the CameraX instance it serves once initialised.
package B1

import J1.b_2

class r {
    var a: b_2? = null
}
