/*
 * A plain Listable holding a fixed label and an integer id.
 */
package at.torvaria.infra.view

data class DefaultListable(val myLabel: String, val id: Int) : Listable {
    override fun getLabel(): String {
        return myLabel
    }

    override fun getItemId(): Int {
        return id
    }
}
