/*
 * Lists purchase options in a RecyclerView: two fixed free rows (watch an ad, help translate) come
 * first, then one row per SkuDetails. Adapter positions from 2 onward map to list[position - 2].
 * Binding and click handling both use that offset, and each click is passed to one of the three
 * callbacks supplied by the caller.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.util.setDebouncedClickListener
import com.melrotor.timetable.R
import com.android.billingclient.api.SkuDetails

class SkuProductAdapter(val list: List<SkuDetails>, val onShowAdClicked: () -> Unit, val onHelpTranslation: () -> Unit, val onProductClicked: (SkuDetails) -> Unit) : RecyclerView.Adapter<SkuProductAdapter.ProductViewHolder>() {
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The two fixed free rows come before the products, so an empty product list still shows 2
     * rows.
     */
    override fun getItemCount(): Int = list.size + 2

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val context = holder.itemView.context
        // Each icon is tinted with the label's current text colour so it matches the theme's text.
        if (position == 0) {
            val drawable = context.getDrawable(R.drawable.ic_video)
            drawable?.setTint(holder.itemView.findViewById<TextView>(R.id.text_view_label).currentTextColor)
            holder.itemView.findViewById<AppCompatImageView>(R.id.image_view).setImageDrawable(drawable)
            holder.itemView.findViewById<TextView>(R.id.text_view_label).text = context.getString(R.string.offer_me_thirty_seconds)
            holder.itemView.findViewById<TextView>(R.id.text_view_price).text = context.getString(R.string.free)
        } else if (position == 1){
            val drawable = context.getDrawable(R.drawable.ic_translate)
            drawable?.setTint(holder.itemView.findViewById<TextView>(R.id.text_view_label).currentTextColor)
            holder.itemView.findViewById<AppCompatImageView>(R.id.image_view).setImageDrawable(drawable)
            holder.itemView.findViewById<TextView>(R.id.text_view_label).text = context.getString(R.string.help_me_translate_this_app)
            holder.itemView.findViewById<TextView>(R.id.text_view_price).text = context.getString(R.string.free)
        } else {
            // Adapter position 2 maps to list[0]; the product's SKU must be a key in
            // drawablesResourcesIds, or the !! throws.
            val drawable = context.getDrawable(drawablesResourcesIds[list[position - 2].sku]!!)
            drawable?.setTint(holder.itemView.findViewById<TextView>(R.id.text_view_label).currentTextColor)
            holder.itemView.findViewById<AppCompatImageView>(R.id.image_view).setImageDrawable(drawable)
            // getDescription/getPrice return an empty string when the key is missing, so the row shows blank
            // instead of failing.
            holder.itemView.findViewById<TextView>(R.id.text_view_label).text = list[position - 2].description
            holder.itemView.findViewById<TextView>(R.id.text_view_price).text = list[position - 2].price
        }
    }

    /**
     * The listener is attached once per holder and reads adapterPosition at click time, so a
     * recycled row dispatches for the item it currently shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder = ProductViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_product_item, parent, false)).also { holder ->
        holder.itemView.setDebouncedClickListener {
            when (holder.adapterPosition) {
                0 -> {
                    onShowAdClicked.invoke()
                }
                1 -> {
                    onHelpTranslation.invoke()
                }
                else -> {
                    // Uses the same offset of 2 as binding, so the callback receives the
                    // SkuDetails that was drawn in that row.
                    onProductClicked.invoke(list[holder.adapterPosition - 2])
                }
            }
        }
    }

    companion object {
        /**
         * Maps each SKU ID to the icon drawn on its row; any SKU offered by the store must appear
         * here.
         */
        private val drawablesResourcesIds = hashMapOf(
            "in_app_1" to R.drawable.ic_coffee_cup,
            "in_app_3" to R.drawable.ic_burger,
            "in_app_5" to R.drawable.ic_pizza,
            "in_app_10" to R.drawable.ic_terrace_day,
            "in_app_25" to R.drawable.ic_terrace_night,
            "in_app_50" to R.drawable.ic_amusement_park,
            "in_app_180" to R.drawable.ic_online_class,
        )
    }
}
