/*
 * Renders a list of ResultPageItem in a RecyclerView by handing each item to one sub-adapter from
 * a fixed list, matched by the item's exact runtime class. The view type of a position is the
 * index of that sub-adapter. onCreateViewHolder picks the sub-adapter by that index, and
 * onBindViewHolder recomputes it for binding.
 */
package com.pelmelin.core.resultpage

import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import com.pelmelin.core.fragments.BaseFragment
import com.pelmelin.core.resultpage.adapters.AdditionalItemAdapter
import com.pelmelin.core.resultpage.adapters.BulletPointAdapter
import com.pelmelin.core.resultpage.adapters.DrivingLicenceAdapter
import com.pelmelin.core.resultpage.adapters.ImageAdapter
import com.pelmelin.core.resultpage.adapters.LabelTextAdapter
import com.pelmelin.core.resultpage.adapters.ResultPageTitleAdapter
import com.pelmelin.core.resultpage.adapters.SectionHeaderAdapter
import com.pelmelin.core.resultpage.adapters.SupplementaryItemAdapter
import com.pelmelin.core.resultpage.adapters.TextAdapter
import com.pelmelin.core.resultpage.model.ResultPageItem

@Keep
class ResultPageAdapter(baseFragment: BaseFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * List order defines the view type numbers, and the first match wins, so reordering this list
     * changes which number each item type gets.
     */
    private val adapters = listOf(
        SectionHeaderAdapter(),
        LabelTextAdapter(),
        ResultPageTitleAdapter(),
        TextAdapter(),
        BulletPointAdapter(),
        ImageAdapter(ResultPageImageViewer(baseFragment)),
        AdditionalItemAdapter(),
        SupplementaryItemAdapter(),
        DrivingLicenceAdapter()
    )

    /**
     * Compares classes by equality, so a subclass of a handled type matches nothing, and an
     * unmatched item throws IllegalStateException.
     */
    private fun getAdapterIndex(position: Int): Int {
        val dataType = data[position].javaClass
        return adapters.indexOfFirst { it.getType() == dataType }
            .takeIf { it >= 0 } ?: error("No adapter found for object of type: $dataType")
    }

    var data: List<ResultPageItem> = emptyList()
        set(value) {
            field = value
            // Any assignment rebinds every row, with no diffing between the old and new lists.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int =
        data.size

    override fun getItemViewType(position: Int): Int =
        getAdapterIndex(position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        adapters[getAdapterIndex(position)].dispatchBind(holder, data[position])
    }

    /**
     * viewType is the sub-adapter index produced by getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        adapters[viewType].createViewHolder(parent)
}
