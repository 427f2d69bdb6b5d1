/*
 * Ray-crossing test for one edge: invoking it with a point tells whether a rightward horizontal
 * ray from the point crosses the edge, so an odd count of crossings over a closed shape means
 * inside.
 */
package org.norvivan.mobile.utils

import androidx.annotation.Keep
import kotlin.math.abs

@Keep // for ProGuard -   do not remove or modify!
data class Edge(val s: Point, val e: Point) {
    private val epsilon = 0.00001
    operator fun invoke(p: Point): Boolean = when {
        s.y > e.y -> Edge(e, s)(p)
        // Nudging level points up by epsilon keeps a vertex shared by two edges from counting
        // twice.
        p.y == s.y || p.y == e.y -> invoke(Point(p.x, p.y + epsilon))
        p.y > e.y || p.y < s.y || p.x > s.x.coerceAtLeast(e.x) -> false
        p.x < s.x.coerceAtMost(e.x) -> true
        else -> {
            val pointSlope = with(p.x - s.x) {
                if (abs(this) > Double.MIN_VALUE) (p.y - s.y) / this else Double.MAX_VALUE
            }
            val edgeSlope = with (e.x - s.x) {
                if (abs(this) > Double.MIN_VALUE) (e.y - s.y) / this else Double.MAX_VALUE
            }
            pointSlope >= edgeSlope
        }
    }
}
