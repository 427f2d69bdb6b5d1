/*
 * Checks RayCasting.check over all outlines, and the in operator on the single mainland outline.
 * The points lie well inside, well outside, and level with a vertex, where counting ray crossings
 * is easiest to get wrong.
 */
package org.norvivan.mobile.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/** The USA outlines the location thread checks (x = latitude, y = longitude). */
class RayCastingTest {
    /**
     * single fails at setup if no outline, or more than one, carries this name.
     */
    private val mainland = RayCasting.geoFigures.single { it.name == "Mainland USA" }

    private fun inUsa(lat: Double, lon: Double) = RayCasting.check(RayCasting.geoFigures, Point(lat, lon))

    @Test
    fun pointsInsideAndOutsideTheOutlines() {
        assertEquals(true, inUsa(40.71, -74.0))     // New York
        assertEquals(true, inUsa(21.3, -157.85))    // Honolulu
        assertEquals(false, inUsa(48.85, 2.35))     // Paris
        // south of the mainland: its ray crosses two edges of the outline
        assertEquals(false, inUsa(19.43, -99.13))   // Mexico City
        assertEquals(false, Point(19.43, -99.13) in mainland)
        // The library's RayCasting must give the same answer for the same point.
        assertEquals(false, edu.uci.calit2.antmonitor.lib.util.RayCasting.let { it.check(it.geoFigures, Point(19.43, -99.13)) })
        // With no outlines there is nothing to cross, so the answer is false.
        assertEquals(false, RayCasting.check(emptyArray(), Point(40.71, -74.0)))
    }

    @Test
    fun pointsOnAndLevelWithAVertex() {
        // the southern corner itself: nudged off it, its ray crosses two edges, so it is outside
        assertEquals(false, Point(24.791425, -79.728466) in mainland)
        // level with that corner, further north: the corner is counted once, not for both edges
        assertEquals(true, Point(30.0, -79.728466) in mainland)
        assertEquals(true, inUsa(30.0, -79.728466))
    }
}
