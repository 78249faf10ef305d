package com.pelmelin.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelmelin.core.databinding.ReadidFragmentResultPageBinding
import com.pelmelin.core.resultpage.ResultPageAdapter
import com.pelmelin.core.resultpage.model.ResultPageItem

/**
 * A page of result rows inside a result pager.
 */
@Keep
abstract class BaseResultPageFragment : BaseFragment() {

    private var binding: ReadidFragmentResultPageBinding? = null
    private var adapter: ResultPageAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ReadidFragmentResultPageBinding.inflate(inflater, container, false)
        this.binding = binding
        // A new adapter comes with each view; data set on an older view doesn't carry over.
        adapter = ResultPageAdapter(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        binding.recyclerView.adapter = adapter
        return binding.root
    }

    override fun onDestroyView() {
        // Adapter detached before the binding is dropped so the list lets go of it.
        binding?.recyclerView?.adapter = null
        binding = null
        adapter = null
        super.onDestroyView()
    }

    fun setResultData(items: List<ResultPageItem>) {
        // Ignored while there is no view, i.e. before onCreateView or after onDestroyView.
        adapter?.data = items
    }
}
