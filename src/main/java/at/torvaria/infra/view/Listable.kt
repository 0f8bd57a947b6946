/*
 * Items that expose an integer id and a label that may be null.
 */
package at.torvaria.infra.view

interface Listable {
  fun getItemId(): Int
  fun getLabel(): String?
}
