/*
 * Lets callers fetch the ListItem shown at an adapter position.
 */
package co.taltevio.weltalia.adapters

import co.taltevio.weltalia.models.ListItem

interface ItemAdapter {
    fun getItem(position: Int): ListItem
}
