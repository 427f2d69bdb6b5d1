/*
 * Named polygon of edges; a point lies inside when an odd number of edges report crossings.
 */
package edu.uci.calit2.antmonitor.lib.util

import org.norvivan.mobile.utils.Point

class Figure (val name: String, val edges: Array<Edge>) {

fun contains(p : Point) : Boolean {
var k = edges.fold(0, fun(acc, e): Int {
        return acc + if (e(p)) 1 else 0;
        })
        return k % 2 != 0;
        }
        }
