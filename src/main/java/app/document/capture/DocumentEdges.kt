/*
 * Groups four optional edge lines and an optional corner quadrilateral; empty() always returns one
 * shared all-null instance.
 */
package app.document.capture

class DocumentEdges(
  val left: EdgeLine?,
  val top: EdgeLine?,
  val right: EdgeLine?,
  val bottom: EdgeLine?,
  val corners: Quadrilateral?
) {
  companion object {
    private val EMPTY = DocumentEdges(null, null, null, null, null)

    @JvmStatic
    fun empty() = EMPTY
  }
}
