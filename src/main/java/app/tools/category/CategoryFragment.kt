/*
 * Lists the tools of one category in a RecyclerView built in code, reading them from the
 * ProductivityToolsViewModel shared with the host activity. The list is read once when the view is
 * created, so later LiveData changes do not reach a page that is already open. Each row shows the
 * tool's name and description, and a tap opens its address with an ACTION_VIEW intent.
 */
package app.tools.category

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.productivity.ProductivityToolsViewModel
import com.melrotor.timetable.api.ProductivityToolsResponse

/**
 * The tools of the category at argument "categorie_index"; tapping one opens its address.
 */
class CategoryFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewModel = ViewModelProviders.of(requireActivity()).get(ProductivityToolsViewModel::class.java)
        // A missing argument, a null LiveData value or an index past the categories all end in an
        // empty list.
        val index = arguments?.getInt("categorie_index") ?: 0
        val tools = viewModel.productivityTools.value?.categories?.getOrNull(index)?.tools.orEmpty()
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = ToolAdapter(tools)
        }
    }

    private class ToolAdapter(private val tools: List<ProductivityToolsResponse.Tool>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

        override fun getItemCount() = tools.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val tool = tools[position]
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = tool.name
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = tool.description
            // Rows are recycled, so the listener is set again on every bind for the current tool;
            // a tool without an address ignores taps.
            holder.itemView.setOnClickListener { view ->
                tool.url?.let { view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
            }
        }
    }
}
