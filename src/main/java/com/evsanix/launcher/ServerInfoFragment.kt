/*
 * Shows the details of one server passed in as a Parcelable argument, draws its 24-point online
 * chart, and starts the game after writing a settings JSON file. On attach the fragment binds to
 * UpdateService. Once connected it sends message code 5 with its own Messenger as the reply
 * address. IncomingHandler stores the status that comes back in mGameStatus, and checkGame reads
 * it when the connect button is pressed. Outside debug and staging builds, connect therefore does
 * nothing until that reply arrives. The favorite toggle changes the shared server object and asks
 * the hosting MainActivity to persist it.
 */
package com.evsanix.launcher

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment

import com.androidplot.Plot
import com.androidplot.Series
import com.androidplot.ui.Formatter
import com.androidplot.ui.SeriesRenderer
import com.androidplot.xy.BoundaryMode
import com.androidplot.xy.CatmullRomInterpolator
import com.androidplot.xy.LineAndPointFormatter
import com.androidplot.xy.SimpleXYSeries
import com.androidplot.xy.StepMode
import com.androidplot.xy.XYGraphWidget
import com.androidplot.xy.XYPlot
import com.androidplot.xy.XYSeries
import com.evsanix.game.BuildConfig
import com.evsanix.game.GTASA
import com.evsanix.game.R

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.DecimalFormat

import org.json.JSONObject

/**
 * The lifecycle order matters here: onAttach binds the service, onCreate reads the arguments, and
 * onCreateView builds the views and their listeners.
 */
class ServerInfoFragment : Fragment() {
    /**
     * newInstance writes the server under this key and onCreate and onCreateView read it. Inside
     * newInstance's apply block it resolves to the new instance's property.
     */
    private val ARG_SERVER = "server"
    /**
     * Stays null if no argument was given. Display code uses safe calls, but the favorite toggle
     * uses !! and requires a server.
     */
    private var mServer: SAMPServerInfo? = null

    private var mService: Messenger? = null
    /**
     * Passed as replyTo so the service's answers reach IncomingHandler.
     */
    private val mMessenger = Messenger(IncomingHandler())
    /**
     * Only IncomingHandler changes this value; checkGame reads it.
     */
    private var mGameStatus = UpdateService.GameStatus.Undefined

    private val PREFERENCE_FILE_KEY = "myAppPreference"
    private val KEY_NICKNAME = "nickname"
    private val KEY_CHAT_STRINGS = "chat_strings"

    /**
     * The service answers a message code 5 request, and IncomingHandler handles that same code.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mService = Messenger(service)
            val msg = Message.obtain(null, 5)
            msg.replyTo = mMessenger
            // Sent once for each connection, so the status is requested again after a rebind.
            mService!!.send(msg)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // onCreateView reads the arguments again, so the views always reflect the current
            // Bundle.
            mServer = it.getParcelable(ARG_SERVER)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_server_info, container, false)

        arguments?.let {
            mServer = it.getParcelable(ARG_SERVER)
        }

        // This is null when there is no context. The nickname and chatStrings lookups then give
        // null too.
        val sharedPref = context?.getSharedPreferences(
            PREFERENCE_FILE_KEY, Context.MODE_PRIVATE)

        view.findViewById<TextView>(R.id.server).text = mServer?.serverName
        // If mServer is null, toString on the null Int shows the text "null".
        view.findViewById<TextView>(R.id.players).text = mServer?.currentPlayerCount.toString()
        view.findViewById<TextView>(R.id.players_max).text = mServer?.maxPlayerCount.toString()
        view.findViewById<AppCompatImageButton>(R.id.favorite)
            .setImageResource(
                if (mServer?.favorite == true)
                    R.drawable.ic_favorite_added
                else
                    R.drawable.ic_button_favorite
            )
        // The red icon appears only for exactly 0 players. Any other count is green, for example
        // 3, and so is a null server, since null == 0 is false.
        view.findViewById<ImageView>(R.id.server_status).setImageResource(
            if (mServer?.currentPlayerCount == 0)
                R.drawable.ic_signal_red
            else
                R.drawable.ic_signal_light_green
        )
        // The label and the icon below use the same source switch. An unlisted or null source
        // falls to "UNKNOWN" and ic_info.
        view.findViewById<TextView>(R.id.server_project).text = when (mServer?.source) {
            SAMPServerInfo.Source.ARIZONA -> "ARIZONA\nROLE PLAY"
            SAMPServerInfo.Source.DIAMOND -> "DIAMOND\nROLE PLAY"
            SAMPServerInfo.Source.VILLAGE -> "VILLAGE\nROLE PLAY"
            SAMPServerInfo.Source.EVOLVE -> "EVOLVE\nROLE PLAY"
            else -> "UNKNOWN"
        }
        view.findViewById<ImageView>(R.id.info_icon).setImageResource(
            when (mServer?.source) {
                SAMPServerInfo.Source.ARIZONA -> R.drawable.icon_az
                SAMPServerInfo.Source.DIAMOND -> R.drawable.icon_diamond
                SAMPServerInfo.Source.VILLAGE -> R.drawable.icon_village
                SAMPServerInfo.Source.EVOLVE -> R.drawable.icon_evolve
                else -> R.drawable.ic_info
            }
        )

        // Order: checkGame gate, then write the settings file, then start GTASA. The file is
        // closed before the activity starts.
        view.findViewById<AppCompatButton>(R.id.connect).setOnClickListener {
            if (!checkGame())
                return@setOnClickListener
            // The game reads the selected server and launcher settings from this file on start
            val dirs =
                File(Environment.getExternalStorageDirectory(), "Android/data/com.evsanix.game/files/SAMP/")
            // Creates any missing parent folders. Its result is not checked.
            dirs.mkdirs()
            val settings = File(Environment.getExternalStorageDirectory(), "Android/data/com.evsanix.game/files/SAMP/" + "settings.json")
            // Removing the old file first means no earlier settings survive.
            if (settings.exists())
                settings.delete()
            settings.createNewFile()
            val bufferedWriter = BufferedWriter(FileWriter(settings))
            // VILLAGE gives 1, DIAMOND 2, EVOLVE 3. ARIZONA, other sources and a null server all
            // give 0.
            val projectId = when (mServer?.source  ) {
                SAMPServerInfo.Source.VILLAGE -> 1
                SAMPServerInfo.Source.DIAMOND -> 2
                SAMPServerInfo.Source.EVOLVE -> 3
                else -> 0
            }
            // Resulting shape:
            // {"client":{"server":{"id":2,"serverid":...}},"launcher":{"nickname":...,"chatStrings":5}}.
            // In org.json a null value passed to put drops that key.
            val server = JSONObject()
                .put("id", projectId)
                .put("serverid", mServer?.id)
            val client = JSONObject().put("server", server)
            // When the preferences lack these keys, the defaults "ARIZONA_TEST" and 5 are written.
            val settingsJson = JSONObject().put("client", client).put("launcher", JSONObject()
                .put("nickname", sharedPref?.getString(KEY_NICKNAME, "ARIZONA_TEST"))
                .put("chatStrings", sharedPref?.getInt(KEY_CHAT_STRINGS, 5))
            )
            // use closes the writer, which flushes it even if write throws.
            bufferedWriter.use { it.write(settingsJson.toString()) }
            startActivity(Intent(context, GTASA::class.java))
        }

        view.findViewById<AppCompatImageButton>(R.id.favorite).setOnClickListener {
            // Flips the flag in place on the object that MainActivity also holds, then refreshes
            // the icon. The cast below requires the host activity to be MainActivity.
            mServer!!.favorite = !mServer!!.favorite
            view.findViewById<AppCompatImageButton>(R.id.favorite).setImageResource(
                if  (mServer!!.favorite)
                    R.drawable.ic_favorite_added
                else
                    R.drawable.ic_button_favorite
            )
            (context as MainActivity).saveFavoriteServers()
        }

        view.findViewById<ImageView>(R.id.close).setOnClickListener {
            // Closing goes through the activity's back handling rather than removing the fragment
            // directly.
            activity?.onBackPressed()
        }

        // The chart always has 24 slots, zero-filled. Copying is by index, so fewer plot points
        // leave trailing zeros, and the code expects at most 24.
        val hours = 24
        val onlineValues = MutableList(hours){0}
        mServer?.plotPoints?.let {
            for (idx in it.indices) {
                onlineValues[idx] = it[idx]
            }
        }

        // With Y_VALS_ONLY each value's x is its index, 0 to 23.
        val series: XYSeries = SimpleXYSeries(onlineValues, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "my series")
        // Overriding both methods makes androidplot draw this series with
        // LauncherLineAndPointRenderer instead of the default renderer. The casts are unchecked.
        val seriesFormat = object : LineAndPointFormatter(view.context, R.xml.line_point_formatter_with_labels) {
            override fun getRendererClass(): Class<out SeriesRenderer<Plot<*, *, *, *, *>, Series, Formatter<*>>> {
                return LauncherLineAndPointRenderer::class.java as Class<out SeriesRenderer<Plot<*, *, *, *, *>, Series, Formatter<*>>>
            }

            override fun doGetRendererInstance(plot: XYPlot): SeriesRenderer<Plot<*, *, *, *, *>, Series, Formatter<*>> {
                return LauncherLineAndPointRenderer(plot) as SeriesRenderer<Plot<*, *, *, *, *>, Series, Formatter<*>>
            }
        }

        // Smooths the line with 100 interpolated points per segment between neighbouring hourly
        // values.
        seriesFormat.setInterpolationParams(
            CatmullRomInterpolator.Params(
                100,
                CatmullRomInterpolator.Type.Uniform
            )
        )
        // Fixed bounds keep the axes steady across servers instead of rescaling to the data. The
        // domain matches hours.
        view.findViewById<XYPlot>(R.id.plot).setDomainBoundaries(0, hours, BoundaryMode.FIXED)
        // Values above the upper bound fall outside the drawn range.
        view.findViewById<XYPlot>(R.id.plot).setRangeBoundaries(0, 1150, BoundaryMode.FIXED)

        // Left-edge labels print as whole numbers.
        view.findViewById<XYPlot>(R.id.plot).graph.getLineLabelStyle(XYGraphWidget.Edge.LEFT).format = DecimalFormat("#")
        // Ticks fall at 0, 200, 400, up to 1000 within the fixed range.
        view.findViewById<XYPlot>(R.id.plot).setRangeStep(StepMode.INCREMENT_BY_VAL, 200.0)
        view.findViewById<XYPlot>(R.id.plot).addSeries(series, seriesFormat)

        return view
    }

    /**
     * BIND_AUTO_CREATE starts UpdateService if needed. onDetach releases the same mConnection.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        context.bindService(Intent(context, UpdateService::class.java), mConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDetach() {
        context?.unbindService(mConnection)
        super.onDetach()
    }

    private fun checkGame(): Boolean {
        // Debug and staging builds skip every status check and always return true.
        if (BuildConfig.BUILD_TYPE != "debug" && BuildConfig.BUILD_TYPE != "staging") {
            when (mGameStatus) {
                // Both buttons close the dialog, and this click still returns false. Only the
                // update button opens UpdateActivity in GameUpdate mode and finishes the host
                // activity.
                UpdateService.GameStatus.UpdateRequired -> {
                    context?.let {
                        AlertDialog.Builder(it)
                            .setMessage(R.string.game_update)
                            .setPositiveButton(R.string.update_btn) { _, _ ->
                                val intent = Intent(context, UpdateActivity::class.java)
                                intent.putExtra("mode", UpdateActivity.UpdateMode.GameUpdate.name)
                                startActivity(intent)
                                activity?.finish()
                            }
                            .setNegativeButton(R.string.pass) { _, _ -> }
                            .create()
                            .show()
                    }
                    return false
                }
                // This case only informs the user; connecting stays blocked.
                UpdateService.GameStatus.UnsupportedVersion -> {
                    context?.let {
                        AlertDialog.Builder(it)
                            .setMessage(R.string.unsupported_version_info)
                            .setNegativeButton(R.string.ok) { _, _ -> }
                            .create()
                            .show()
                    }
                    return false
                }
                // The game status has not been reported by the service yet
                UpdateService.GameStatus.Undefined -> return false
                else -> { }
            }
        }
        // Every status not handled above lets the connect flow continue.
        return true
    }

    /**
     * Handler() without a Looper uses the looper of the thread that creates the fragment, so
     * updates to mGameStatus run there.
     */
    private inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // valueOf throws if the reported status does not name a GameStatus constant.
                5 -> mGameStatus = UpdateService.GameStatus.valueOf(msg.data.getString("status", ""))
            }
        }
    }

    companion object {
        /**
         * Storing the server in the arguments Bundle lets the fragment restore it after being
         * recreated.
         */
        @JvmStatic
        fun newInstance(server: SAMPServerInfo) =
            ServerInfoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_SERVER, server)
                }
            }
    }
}
