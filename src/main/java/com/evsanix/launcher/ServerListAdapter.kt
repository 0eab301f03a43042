/*
 * Shows one page of a server list in a RecyclerView, where the page index picks favorites or a
 * single source and the `filter` text narrows names by a case-insensitive prefix. `getItemCount`
 * and `onBindViewHolder` each rebuild the same filtered list from `serverList`, so their rules
 * must stay identical or positions will not line up. Tapping a row opens that server's detail
 * fragment in the main layout and adds it to the back stack.
 */
package com.evsanix.launcher

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.transition.Fade
import com.evsanix.game.R
import java.net.InetAddress

class ServerListAdapter(private val serverList: ArrayList<SAMPServerInfo>,
                        private val pagePosition: Int) :
        androidx.recyclerview.widget.RecyclerView.Adapter<ServerListAdapter.ViewHolder>()
{
    private val ARG_SERVER = "server"
    /**
     * Keyed by adapter position, and each entry is overwritten when that position is bound again.
     */
    private val holderPosition = HashMap<Int, Pair<InetAddress, Int>>()
    /**
     * Changing this affects only later binds and counts, so notify the adapter after setting it.
     */
    var filter: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerListAdapter.ViewHolder
    {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_serverlistitem, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        // Pages 0 to 4 show favorites, then ARIZONA, DIAMOND, EVOLVE and VILLAGE servers, and any
        // other page is empty. For example, page 1 with filter "ar" keeps ARIZONA servers whose
        // names start with "Ar" or "AR".
        val servers = when (pagePosition)
        {
            0 -> serverList.filter { it.favorite && it.serverName.startsWith(filter, true) }
            1 -> serverList.filter { it.source == SAMPServerInfo.Source.ARIZONA && it.serverName.startsWith(filter, true) }
            2 -> serverList.filter { it.source == SAMPServerInfo.Source.DIAMOND && it.serverName.startsWith(filter, true) }
            3 -> serverList.filter { it.source == SAMPServerInfo.Source.EVOLVE && it.serverName.startsWith(filter, true) }
            4 -> serverList.filter { it.source == SAMPServerInfo.Source.VILLAGE && it.serverName.startsWith(filter, true) }
            else -> listOf()
        }.toMutableList()

        val typeIcon = holder.itemView.findViewById<AppCompatImageView>(R.id.server_type)
        // A red icon marks a password-protected server and a green one an open server.
        typeIcon.setImageResource(if (servers[position].hasPassword) R.drawable.ic_cycle_red else R.drawable.ic_cycle_green)
        val statusIcon = holder.itemView.findViewById<ImageView>(R.id.ping)
        // This icon reflects the player count, not a measured ping, so a server with zero players
        // shows red.
        statusIcon.setImageResource(if (servers[position].currentPlayerCount != 0) R.drawable.ic_signal_green else R.drawable.ic_signal_red)
        val nameText = holder.itemView.findViewById<TextView>(R.id.server)
        nameText.text = servers[position].serverName
        val playerCountText = holder.itemView.findViewById<TextView>(R.id.server_player_count)
        // For example, 12 players out of 1000 reads "12/1000".
        playerCountText.text = String.format("%d/%d", servers[position].currentPlayerCount, servers[position].maxPlayerCount)

        holderPosition[position] = Pair(servers[position].address, servers[position].port)
        // The click listener keeps the server bound here, and the cast fails unless the row's
        // context is a `MainActivity`.
        holder.itemView.setOnClickListener {
            val serverFragment = ServerInfoFragment.newInstance(servers[position])
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                serverFragment.enterTransition = Fade()
            }
            (holder.itemView.context as MainActivity).supportFragmentManager.beginTransaction()
                    .replace(R.id.main_layout, serverFragment)
                    .addToBackStack(null).commit()
        }
    }

    /**
     * This filter must match `onBindViewHolder`, or a bound position could fall outside its list.
     */
    override fun getItemCount(): Int
    {
        return when (pagePosition)
        {
            0 -> serverList.filter { it.favorite && it.serverName.startsWith(filter, true) }.size
            1 -> serverList.filter { it.source == SAMPServerInfo.Source.ARIZONA && it.serverName.startsWith(filter, true) }.size
            2 -> serverList.filter { it.source == SAMPServerInfo.Source.DIAMOND && it.serverName.startsWith(filter, true) }.size
            3 -> serverList.filter { it.source == SAMPServerInfo.Source.EVOLVE && it.serverName.startsWith(filter, true) }.size
            4 -> serverList.filter { it.source == SAMPServerInfo.Source.VILLAGE && it.serverName.startsWith(filter, true) }.size
            else -> 0
        }
    }

    inner class ViewHolder (mView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(mView)
}
