/*
 * Shows a selectable list of servers, each with an icon and a name. selectedServerId holds an
 * adapter position, 0 by default, and bind gives the row at that position the selected background.
 * A tap stores the row's position and passes it to onItemClicked.
 */
package ru.belvalio.arizonaui.arizonapass.screens.mainscreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ru.belvalio.arizonaui.R
import ru.belvalio.arizonaui.arizonapass.data.APServer
import ru.belvalio.arizonaui.databinding.ApRatingSpinnerItemBinding

class RatingServersAdapter(val onItemClicked: (position: Int) -> Unit,
                           private val servers: List<APServer>,
                           private var selectedServerId: Int = 0): RecyclerView.Adapter<RatingServersAdapter.RatingServerViewHolder>() {

    override fun getItemCount(): Int {
        return servers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatingServerViewHolder {
        val view = ApRatingSpinnerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
        return RatingServerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RatingServerViewHolder, position: Int) {
        holder.bind(servers[position])
    }

    inner class RatingServerViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bind(server: APServer) {
            val binding = ApRatingSpinnerItemBinding.bind(itemView)

            // The stored value is read only here, so the selected background changes only when
            // rows are bound again.
            if (selectedServerId == absoluteAdapterPosition)
                binding.spinnerBaseLayout.setBackgroundResource(R.drawable.ap_rating_server_selected_bg)
            else
                binding.spinnerBaseLayout.setBackgroundResource(R.drawable.ap_rating_server_unselected_bg)

            // Picasso loads the icon asynchronously into the image view.
            Picasso.get().load(server.iconUri).into(binding.serverIcon)
            binding.severName.text = server.name

            // absoluteAdapterPosition is read at tap time, so the row's current position is used
            // even if it moved after binding.
            binding.root.setOnClickListener {
                selectedServerId = absoluteAdapterPosition
                onItemClicked(absoluteAdapterPosition)
            }

        }

    }

}
