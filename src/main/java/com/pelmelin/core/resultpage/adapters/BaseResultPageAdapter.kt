package com.pelmelin.core.resultpage.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelmelin.core.resultpage.model.ResultPageItem

/**
 * Base for per-type delegates; classType is the item class each delegate handles and is used to
 * match items to their delegate.
 */
abstract class BaseResultPageAdapter(private val classType: Class<out ResultPageItem>) {

    fun getType(): Class<out ResultPageItem> = classType

    /**
     * Creates new ViewHolder for specific Item type. The inflated view should be returned
     * via ViewHolder.
     */
    abstract fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    /**
     * Binds data from Item to ViewHolder
     */
    abstract fun bindViewHolder(holder: RecyclerView.ViewHolder, item: ResultPageItem)

    /**
     * Dispatch the bind event to higher level
     */
    fun dispatchBind(holder: RecyclerView.ViewHolder, item: ResultPageItem) {
        // The subclass casts holder and item to its own types, so both must come from this
        // delegate's createViewHolder and getType.
        bindViewHolder(holder, item)
    }

}
