/*
 * Adapter of the bonus list. setItems copies the given bonuses into the adapter's own list and
 * redraws everything. Each card's views are filled by BonusHolder.bind, with Glide loading the two
 * pictures. A tap is reported to ItemClickListener with the bonus and the position the card holds
 * at the time of the tap.
 */
package ru.pelraro.ui.bonus

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.my.mail.R
import ru.pelraro.ui.bonus.model.Bonus

/**
 * Cards of the discounts list: the promo picture, the partner's logo and name, the discount and its
 * short description. A tap on a card is reported to the listener with the card's bonus.
 */
class BonusListAdapter(private val listener: ItemClickListener) : RecyclerView.Adapter<BonusListAdapter.BonusHolder>() {

    private val items = mutableListOf<Bonus>()

    fun setItems(bonuses: List<Bonus>) {
        // The bonuses are copied, so later changes to the caller's list do not reach the adapter
        // until setItems is called again; the whole list is redrawn because no per-item change is
        // tracked.
        items.clear()
        items.addAll(bonuses)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BonusHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bonus_list_item, parent, false)
        return BonusHolder(view)
    }

    override fun onBindViewHolder(holder: BonusHolder, position: Int) {
        val bonus = items[position]
        holder.bind(bonus)
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than taken from the bind, so a card moved by
            // a later setItems reports its current item; a tap is ignored at NO_POSITION, when the
            // card has no place in the data.
            val adapterPosition = holder.adapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                listener.onItemClick(items[adapterPosition], adapterPosition)
            }
        }
    }

    class BonusHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val promoImage: ImageView = view.findViewById(R.id.bonus_promo_image)
        private val partnerLogo: ImageView = view.findViewById(R.id.bonus_partner_logo)
        private val partnerName: TextView = view.findViewById(R.id.bonus_partner_name)
        private val discountLabel: TextView = view.findViewById(R.id.discount_label)
        private val discountDescription: TextView = view.findViewById(R.id.discount_description)

        fun bind(bonus: Bonus) {
            val context = itemView.context
            partnerName.text = bonus.partner.name
            // The discount is formatted into the label's string resource.
            discountLabel.text = context.getString(R.string.bonus_offline_discount_label_text, bonus.discount)
            discountDescription.text = bonus.shortDescription
            // Glide is bound to the item view, and a new load into a recycled card's ImageView
            // replaces the earlier load into it.
            Glide.with(itemView).load(bonus.promoImageUrl).into(promoImage)
            Glide.with(itemView).load(bonus.partner.logoUrl).into(partnerLogo)
        }
    }

    interface ItemClickListener {
        fun onItemClick(item: Bonus, position: Int)
    }
}
