package app.view

import android.view.View
import y6.ViewParents

/**
 * Traverses the view tree, starting from [view] and going up through its parents,
 * looking for the attached [ViewTag].
 */
internal fun findTaggedAncestor(view: View): ViewTag? {
    // Starts at the view itself, so a tag on the view wins over any ancestor's tag.
    var currentView: View? = view
    while (currentView != null) {
        val tag = currentView.getTag(TagKeys.tagKey)
        // A tag of another type under the same key is skipped, not treated as a match.
        val currentTag = tag as? ViewTag
        if (currentTag != null) {
            return currentTag
        }
        // Stops when the parent is missing or is not a View.
        currentView = ViewParents.parentOf(currentView) as? View
    }
    return null
}

/**
 * Stores [tag] on this view under [TagKeys.tagKey].
 */
internal fun View.setViewTag(tag: ViewTag?) {
    setTag(TagKeys.tagKey, tag)
}
