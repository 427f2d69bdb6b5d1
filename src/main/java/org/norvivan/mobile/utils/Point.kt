package org.norvivan.mobile.utils

import androidx.annotation.Keep

/** A point of an outline: x is the latitude, y the longitude. */
@Keep // for ProGuard -   do not remove or modify!
data class Point(val x: Double, val y: Double)
