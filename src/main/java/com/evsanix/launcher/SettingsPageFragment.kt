/*
 * Shows the settings screen and keeps its values in a private SharedPreferences file. onCreateView
 * copies the stored values into the nickname field, the chat-length spinner and three switches,
 * and writeSettings reads the views back and stores them, both on the apply button and in onPause.
 * While attached, the fragment is bound to UpdateService. Once bound, the full-check button sends
 * a Messenger request, and IncomingHandler closes the progress dialog and shows the result. The
 * share-logs text sends a log file from the app's external files directory through a FileProvider
 * URI.
 */
package com.evsanix.launcher

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.transition.Fade

import com.evsanix.game.R

import java.io.File

class SettingsPageFragment : Fragment() {
    /**
     * Opened by the full-check click and dismissed by IncomingHandler when the reply arrives; a
     * second click before the reply replaces this reference with a new dialog.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * keyboardState and interfaceState are seeded from preferences and flip on each switch click,
     * but writeSettings stores the switches' isChecked values, not these fields.
     */
    private var keyboardState: Boolean = false
    private var interfaceState: Boolean = false
    private val PREFERENCE_FILE_KEY = "myAppPreference"
    private val KEY_NICKNAME = "nickname"
    private val KEY_CHAT_STRINGS = "chat_strings"
    private val KEY_KEYBOARD = "keyboard"
    private val KEY_INTERFACE = "interface"
    private val KEY_SHOW_FPS = "show_fps"
    /**
     * 1 means the FPS switch is on and 0 means off; it is also the default passed to getInt, so a
     * missing key reads as 1.
     */
    private var showFps = 1

    /**
     * Set by mConnection when the bind completes and cleared on disconnect; while it is null, the
     * full-check click does nothing.
     */
    private var mService: Messenger? = null
    /**
     * Passed as replyTo on each request, so the service's answer is delivered to IncomingHandler,
     * which runs on the looper of the thread that builds the fragment.
     */
    private val mMessenger: Messenger = Messenger(IncomingHandler())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Null when the fragment has no context; every read guarded below is then skipped and the
        // views keep their layout defaults.
        val sharedPref = context?.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE)
        val rootView = inflater.inflate(R.layout.fragment_settings_page, container, false)

        // Hidden shortcut to the test server info screen
        val connectTestServerButton: ImageButton = rootView.findViewById(R.id.connect_test_server)
        connectTestServerButton.visibility = View.GONE
        connectTestServerButton.setOnClickListener {
            val serverInfo = SAMPServerInfo()
            serverInfo.id = 0
            serverInfo.source = SAMPServerInfo.Source.ARIZONA
            val serverInfoFragment = ServerInfoFragment.newInstance(serverInfo)
            // Fade as a fragment transition is only applied on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                serverInfoFragment.enterTransition = Fade()
            }

            (rootView.context as MainActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.main_layout, serverInfoFragment).addToBackStack(null).commit()
        }

        val versionTextView: TextView = rootView.findViewById(R.id.version_text)
        versionTextView.text = "v7.3.0"

        val mdCheckButton: Button = rootView.findViewById(R.id.full_check)
        mdCheckButton.setOnClickListener {
            // Until the service is connected no request can be sent, so no progress dialog is
            // opened that no reply would close.
            if (mService == null) return@setOnClickListener
            mProgressDialog = ProgressDialog(it.context).apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setTitle(R.string.full_check)
                show()
            }

            // Request code 8 asks the bound service for a full file check. The reply comes back to
            // IncomingHandler under the same code.
            val message: Message = Message.obtain(null, 8)
            message.replyTo = mMessenger;
            mService?.send(message);
        }


        val spinner: Spinner = rootView.findViewById(R.id.chats_len)
        // Spinner positions 0 to 3 stand for 5, 10, 15 and 20 lines, here, in the read below and
        // in writeSettings; all three places must keep the same order.
        val spinnerItems =
            mutableListOf("5", "10", "15", "20")
        val spinnerAdapter =
            ArrayAdapter(rootView.context, R.layout.spinner_item, spinnerItems)
        spinner.adapter = spinnerAdapter
        val nicknameEditText: EditText = rootView.findViewById(R.id.nickname)
        nicknameEditText.setText(sharedPref?.getString(KEY_NICKNAME, "NO_NAME"))


        val chatSize = sharedPref?.getInt(KEY_CHAT_STRINGS, 5)
        if (sharedPref != null) {
            rootView.findViewById<Spinner>(R.id.chats_len).apply {
                // Maps the stored line count to a spinner position, e.g. a stored 15 selects
                // position 2, and any value outside the list, such as 7, selects position 0.
                when (chatSize) {
                    5 -> 0
                    10 -> 1
                    15 -> 2
                    20 -> 3
                    else -> 0
                }?.let { setSelection(it) }
            }
        }

        val applyButton: Button = rootView.findViewById(R.id.apply)
        applyButton.setOnClickListener {
            writeSettings(sharedPref, rootView)
        }

        val keyboardSwitch: SwitchCompat = rootView.findViewById(R.id.keyboard_change)
        keyboardSwitch.setOnClickListener {
            keyboardState = !keyboardState
        }


        if (sharedPref != null) {
            val isPressed = sharedPref.getBoolean(KEY_KEYBOARD, false)
            keyboardSwitch.isChecked = isPressed
            keyboardState = isPressed
        }

        val interfaceButton: SwitchCompat = rootView.findViewById(R.id.switch_interface)

        interfaceButton.setOnClickListener {
            interfaceState = !interfaceState

        }

        if (sharedPref != null) {
            val isPressed = sharedPref.getBoolean(KEY_INTERFACE, false)
            interfaceButton.isChecked = isPressed
            interfaceState = isPressed
        }

        val fpsSwitch: SwitchCompat = rootView.findViewById(R.id.switch_fps)

        fpsSwitch.setOnClickListener {
            showFps = if (showFps == 1) 0 else 1
        }

        if (sharedPref != null) {
            // The current showFps (1) is the default, so without a stored value the switch starts
            // checked.
            val isPressed = sharedPref.getInt(KEY_SHOW_FPS, showFps)
            fpsSwitch.isChecked = isPressed == 1
            showFps = isPressed
        }

       val txtShareLogs: TextView = rootView.findViewById(R.id.shareLogs)

       txtShareLogs.setOnClickListener{
           val externalFilesDir = requireContext().getExternalFilesDir(null)
           // The log is expected at logcat/samp.log under the app-specific external files
           // directory.
           val logPath = "${externalFilesDir?.path}/logcat/samp.log"
           val file = File(logPath)
           // getUriForFile throws IllegalArgumentException if the file lies outside the paths
           // configured for that authority; the authority string must match the provider declared
           // in the manifest.
           val intent = Intent().apply {
               action = Intent.ACTION_SEND
               putExtra(
                   Intent.EXTRA_STREAM,
                   FileProvider.getUriForFile(
                       requireContext(),
                       "com.evsanix.game.fileprovider", file
                   )
               )
               type = "*/*"
               // Without this read grant the receiving app could not open the content URI.
               addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
           }
           startActivity(
               Intent.createChooser(
                   intent,
                   "Отправить логи"
               )
           )
       }

        return rootView
    }

    /**
     * Saving on pause keeps edits when the user leaves without pressing apply; the view still
     * exists at this point, so requireView does not throw.
     */
    override fun onPause() {
        super.onPause()
        val sharedPref = context?.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE)
        val rootView = requireView()
        writeSettings(sharedPref, rootView)
    }

    private fun writeSettings(sharedPref: SharedPreferences? , rootView : View ) {
        // Each editor call uses a safe call, so nothing is written when sharedPref is null; apply
        // commits in memory at once and writes to disk in the background.
        with(sharedPref?.edit()) {
            this?.remove(KEY_NICKNAME)
            this?.putString(KEY_NICKNAME, rootView.findViewById<EditText>(R.id.nickname).text.toString())
            this?.putInt(
                KEY_CHAT_STRINGS, when(rootView.findViewById<Spinner>(R.id.chats_len).selectedItemPosition) {
                    0-> 5
                    1-> 10
                    2-> 15
                    3-> 20
                    else-> 5
                }
            )

            this?.putBoolean(KEY_KEYBOARD, rootView.findViewById<SwitchCompat>(R.id.keyboard_change).isChecked)
            this?.putBoolean(KEY_INTERFACE, rootView.findViewById<SwitchCompat>(R.id.switch_interface).isChecked)
            // Stored as 1 or 0 to match the int form read into showFps.
            this?.putInt(KEY_SHOW_FPS, if (rootView.findViewById<SwitchCompat>(R.id.switch_fps).isChecked) 1 else 0)

            this?.apply()
        }
        // Shown after every save, including each onPause, even when sharedPref was null and
        // nothing was written.
        Toast.makeText(rootView.context, "Настройки сохранены", Toast.LENGTH_SHORT).show()
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            SettingsPageFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // BIND_AUTO_CREATE creates the service if needed; the binding lasts from onAttach to
        // onDetach.
        val intent = Intent(context, UpdateService::class.java)
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDetach() {
        super.onDetach()
        context?.unbindService(mConnection)
    }

    /**
     * The framework calls these on the main thread, so mService is read and written from one
     * thread.
     */
    private val mConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName,
                                        service: IBinder) {
            mService = Messenger(service)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mService = null
        }
    }


    /**
     * Only message code 8, the reply to the full-check request, is handled; other codes are
     * ignored.
     */
    internal inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                8 -> {
                    mProgressDialog?.dismiss()

                    // Null once the fragment is detached, which makes every chained call below
                    // skip the dialog.
                    val builder = context?.let { AlertDialog.Builder(it) }

                    // A reply without a "status" entry counts as true and reports the files as
                    // intact.
                    if (msg.data.getBoolean("status", true)) {
                        builder?.setMessage(getString(R.string.files_not_corrupted))
                            ?.setPositiveButton(getString(R.string.ok)) { _, _ ->

                            }
                            ?.create()
                            ?.apply {
                                setCancelable(false)
                                setCanceledOnTouchOutside(false)
                            }?.show()
                    } else {
                        builder?.setMessage(getString(R.string.corrupted_files_found) + ". " + getString(
                            R.string.need_restart
                        ))
                            ?.setNegativeButton(getString(R.string.exit)) { _, _ ->
                                (context as MainActivity).finishAffinity()
                            }
                            ?.create()
                            ?.apply {
                                setCancelable(false)
                                setCanceledOnTouchOutside(false)
                            }?.show()
                    }

                }
            }
        }
    }
}
