package org.norvivan.mobile.utils

import androidx.annotation.Keep

@Keep // for ProGuard -   do not remove or modify!
class Figure(val name: String, val edges: Array<Edge>) {
    /**
     * True if this figure contains p
     */
    operator fun contains(p: Point): Boolean {
        // Ray casting: an odd number of crossings means inside. For example, 1 or 3 crossings is
        // inside, while 0 or 2 is outside.
        val crossingCount = edges.sumBy { edge -> if (edge(p)) 1 else 0 }
        return crossingCount % 2 != 0
    }
}
