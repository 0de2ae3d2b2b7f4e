/*
 * Declares the contract for keeping an ordered list of fields and placing their views into a
 * replaceable main layout, either in place or by rebuilding.
 */
package co.taltevio.weltalia.fields.field_manager

import android.view.ViewGroup

import co.taltevio.weltalia.fields.Field

interface FieldGroupApi {
    var mainLayout: ViewGroup?

    fun setFields(fields: List<Field>)

    fun layoutFields()

    fun addField(field: Field)

    fun addField(field: Field, position: Int)

    fun addFields(fields: List<Field>, position: Int)

    fun removeField(field: Field)

    fun removeFields(fields: List<Field>)

    fun removeFieldsFromLayout()
}
