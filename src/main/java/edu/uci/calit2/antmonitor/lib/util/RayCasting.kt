/*
 * Checks whether a point falls inside any of a set of polygons, using the even-odd ray test that
 * Figure and Edge implement. A fixed table of closed quadrilaterals gives rough boxes around named
 * regions, and check accepts that table or any other array of figures.
 */
package edu.uci.calit2.antmonitor.lib.util

import org.norvivan.mobile.utils.Point

object RayCasting
{
    // Each figure is four edges, each starting where the previous one ended and the last closing
    // back on the first point. The first Point value is latitude-sized and the second
    // longitude-sized, so Edge's x is latitude and its ray runs northward. For example,
    // Point(20.0, -157.0) against Hawaii: only the third edge, once reordered, spans y -157 with x
    // 20 below both its x values, so one crossing gives odd and inside.
    val geoFigures : Array<Figure> = arrayOf(
        Figure("Alaska", arrayOf (
            Edge(Point( 51.793507, -170.449720), Point( 51.172882, -131.803118)),
            Edge(Point( 51.172882, -131.803118), Point( 72.277551, -139.776056)),
            Edge(Point( 72.277551, -139.776056), Point( 72.411890, -171.335602)),
            Edge(Point( 72.411890, -171.335602), Point( 51.793507, -170.449720)))),
        Figure("Hawaii", arrayOf (
            Edge(Point( 18.581262, -161.581907), Point( 18.433928, -154.186288)),
            Edge(Point( 18.433928, -154.186288), Point( 22.977952, -153.940451)),
            Edge(Point( 22.977952, -153.940451), Point( 22.897530, -161.482660)),
            Edge(Point( 22.897530, -161.482660), Point( 18.581262, -161.581907)))),
        Figure("Puerto Rico", arrayOf (
            Edge(Point( 17.858958, -68.125202), Point( 17.706761, -65.207302)),
            Edge(Point( 17.706761, -65.207302), Point( 18.634670, -65.303221)),
            Edge(Point( 18.634670, -65.303221), Point( 19.015824, -68.069197)),
            Edge(Point( 19.015824, -68.069197), Point( 17.858958, -68.125202)))),
        Figure("U.S Virgin Islands", arrayOf (
            Edge(Point( 17.582017, -65.047739), Point( 17.657931, -64.539621)),
            Edge(Point( 17.657931, -64.539621), Point( 18.427782, -64.696802)),
            Edge(Point( 18.427782, -64.696802), Point( 18.469656, -65.128199)),
            Edge(Point( 18.469656, -65.128199), Point( 17.582017, -65.047739)))),
        Figure("Guam", arrayOf (
            Edge(Point( 13.267410, 144.469537), Point( 13.222878, 145.009378)),
            Edge(Point( 13.222878, 145.009378), Point( 13.730057, 145.009378)),
            Edge(Point( 13.730057, 145.009378), Point( 13.810039, 144.478687)),
            Edge(Point( 13.810039, 144.478687), Point( 13.267410, 144.469537)))),
        Figure("American Samoa", arrayOf (
            Edge(Point(-14.593987, -171.200286), Point(-14.625880, -169.090911)),
            Edge(Point(-14.625880, -169.090911), Point(-13.944501, -169.233733)),
            Edge(Point(-13.944501, -169.233733), Point(-13.912511, -171.090423)),
            Edge(Point(-13.912511, -171.090423), Point(-14.593987, -171.200286)))),
        Figure("Northern Mariana Islands", arrayOf (
            Edge(Point( 14.106425, 143.711129), Point( 13.805388, 146.218423)),
            Edge(Point( 13.805388, 146.218423), Point( 20.975217, 146.189131)),
            Edge(Point( 20.975217, 146.189131), Point( 20.989723, 143.299246)),
            Edge(Point( 20.989723, 143.299246), Point( 14.106425, 143.711129)))),
        Figure("Mainland USA", arrayOf (
            Edge(Point( 32.887372, -123.091962), Point( 24.791425,  -79.728466)),
            Edge(Point( 24.791425,  -79.728466), Point( 47.722127,  -66.159267)),
            Edge(Point( 47.722127,  -66.159267), Point( 48.936021, -127.254107)),
            Edge(Point( 48.936021, -127.254107), Point( 32.887372, -123.091962))))
    )

    // Returns true as soon as any figure contains the point, i.e. an odd number of its edges report
    // a crossing (see Figure.contains). An empty array, or figures with no edges, gives false.
    fun check (figures: Array<Figure>, point: Point) : Boolean
    {
        // Only a Boolean comes back, so which figure matched is not reported and figure order only
        // affects how soon the loop stops.
        figures.forEach {
            if (it.contains(point)) return true;
        }

        return false;
    }
}
