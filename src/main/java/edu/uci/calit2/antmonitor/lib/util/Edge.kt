/*
 * Tests whether a ray cast from a point toward increasing x crosses one segment, the per-edge step
 * that Figure.contains counts to decide even-odd polygon membership.
 */
package edu.uci.calit2.antmonitor.lib.util

import kotlin.math.abs
import org.norvivan.mobile.utils.Point

data class Edge(val s : Point, val e : Point) {

    private val epsilon : Double = 0.00001

    /** Whether a ray cast from p crosses this edge. */
    operator fun invoke(p : Point) : Boolean
    {
        if (s.y > e.y)
            return Edge(e, s)(p);

        // Nudging p just above a vertex height keeps a vertex shared by two edges from being
        // counted twice.
        if (p.y == s.y || p.y == e.y)
            return this(Point(p.x, p.y + epsilon));

        if ((p.y > e.y ) || (p.y < s.y) || (p.x > s.x.coerceAtLeast(e.x)))
            return false;

        if (p.x < s.x.coerceAtMost(e.x))
            return true;
        else
        {
            var red = if (abs(s.x - p.x) > Double.MIN_VALUE) (p.y - s.y)/(p.x - s.x) else Double.MAX_VALUE;
            var blue = if (abs(s.x - e.x) > Double.MIN_VALUE) (e.y - s.y)/(e.x - s.x) else Double.MAX_VALUE;
            return red >= blue;
        }
    }
}
