/*
 * Initialises the ThreeTen backport's time-zone data so date-time parsing can use it.
 */
package co.taltevio.weltalia.configurables

import android.content.Context

import com.jakewharton.threetenabp.AndroidThreeTen

class DateTimeParserConfigurable : Configurable {

    override fun configure(context: Context) {
        AndroidThreeTen.init(context)
    }
}
