/*
 * Locates an entry by row within a section; headers and footers use row 0.
 */
package at.torvaria.baselibrary.variousrecyclerview.sectionadapter

data class IndexPath(var row: Int, var section: Int)
