/*
 * Holds one package's usage counters and prints its foreground time as minutes and seconds.
 */
package org.norvivan.usage

class ApplicationStatistics ( val packageName : String)
{
    var launchCount : Int = 0
    var timeForeground : Long = 0
    var time : Long = System.currentTimeMillis()
    lateinit var applicationlabel : String

    override fun toString(): String
    {
        val msTime = timeForeground
        val seconds = msTime / 1000 % 60
        // The % 60 drops whole hours, so 3,725,000 ms prints as 2m 5s.
        val minutes = msTime / (1000 * 60) % 60
        return packageName + " " + minutes + "m " + seconds + "s "
    }

}
