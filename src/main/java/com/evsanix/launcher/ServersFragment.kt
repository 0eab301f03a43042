/*
 * Builds a screen of five swipeable server-list pages with a tab strip and a search box above
 * them. onCreateView inflates the layout and gives the pager a PagerAdapter whose pages are
 * ServerListItemFragment instances. It then links pager and tabs so each tab gets a custom title
 * and icon by position. Search text and tab changes reach a page by looking up its fragment in the
 * activity's fragment manager under the tag "f" plus the tab position, setting the filter on its
 * ServerListAdapter and refreshing it. A lookup only succeeds once the pager has created that
 * page.
 */
package com.evsanix.launcher

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.evsanix.game.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * A simple [Fragment] subclass.
 * Use the [ServersFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class ServersFragment : Fragment() {

    /**
     * Read by onButtonPressed; onDetach sets it back to null so the fragment keeps no reference to
     * the old host.
     */
    private var listener: OnFragmentInteractionListener? = null
    private val PREFERENCE_FILE_KEY = "myAppPreference"
    private val KEY_SERVERS = "servers"
    lateinit var pagerAdapter: PagerAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val view: View = inflater.inflate(
                R.layout.fragment_servers,
                container,
                false)

        // Must match the title and icon cases in onConfigureTab; positions past 4 fall through to
        // the else branches.
        val NUM_PAGES = 5

        // With the limit equal to the page count every page stays created, so the tag lookups
        // below can find the fragment behind any tab, not just the visible one and its neighbours.
        view.findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = NUM_PAGES

        // Built with the activity rather than this fragment, so the pages are added to the
        // activity's fragment manager, which is where the listeners search for them.
        pagerAdapter = PagerAdapter(requireActivity(), NUM_PAGES)
        view.findViewById<ViewPager2>(R.id.viewpager).adapter = pagerAdapter

        TabLayoutMediator(view.findViewById<TabLayout>(R.id.sliding_tabs), view.findViewById<ViewPager2>(R.id.viewpager),
                object : TabLayoutMediator.TabConfigurationStrategy {
                    // Called once per tab when attach runs; position is the pager index, so a tab
                    // and its page share the same number.
                    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                        tab.setCustomView(R.layout.project_tab_item_layout)
                        val title = tab.customView?.findViewById<TextView>(R.id.text1)
                        title?.text = when (position) {
                            0 -> "Избранное"
                            1 -> "Arizona"
                            2 -> "Diamond"
                            3 -> "Evolve"
                            4 -> "Village"
                            else -> getResources().getString(R.string.unknown)
                        }
                        val tabView = tab.customView

                        val icon = tabView?.findViewById<ImageView>(R.id.icon)

                        icon?.setImageResource(when (position) {
                            0 -> R.drawable.ic_favorite_icon
                            1 -> R.drawable.icon_az
                            2 -> R.drawable.icon_diamond
                            3 -> R.drawable.icon_evolve
                            4 -> R.drawable.icon_village
                            else -> R.drawable.icon_az
                        })
                    }
                }).attach()

        // Posted so it runs after the tab strip is laid out and its tab views exist. Child 0 of
        // the TabLayout is the strip holding one view per tab, and each gets 10 pixels of margin
        // on the left and right, so two neighbouring tabs end up 20 pixels apart.
        view.findViewById<TabLayout>(R.id.sliding_tabs).post {
            if (view.findViewById<TabLayout>(R.id.sliding_tabs) != null) {
                val tabCount = view.findViewById<TabLayout>(R.id.sliding_tabs).tabCount
                for (i in 0 until tabCount) {
                    val child = (view.findViewById<TabLayout>(R.id.sliding_tabs).getChildAt(0) as ViewGroup).getChildAt(i)
                    val layoutParams = child.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.setMargins(10, 0, 10, 0)
                    child.requestLayout()

                }
            }
        }
        view.findViewById<TabLayout>(R.id.sliding_tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
            }

            // TabLayout reports the unselected tab after it has selected the new one, so clearing
            // the field alone would reset the new tab's filter: the left tab's is reset here.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // If tab is null the tag becomes "fnull" and nothing is found, so only the search
                // field is cleared.
                val list = activity?.supportFragmentManager?.findFragmentByTag("f" + tab?.position)?.view as RecyclerView?
                (list?.adapter as ServerListAdapter?)?.apply { filter = ""; notifyDataSetChanged() }
                view.findViewById<EditText>(R.id.search_text).text.clear()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        // When another tab was selected, switching to tab 0 also fires onTabUnselected for the tab
        // being left, which resets its filter and the search text.
        view.findViewById<ImageButton>(R.id.favorite_button).setOnClickListener{
            view.findViewById<TabLayout>(R.id.sliding_tabs).getTabAt(0)?.select();
        }
        view.findViewById<EditText>(R.id.search_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // selectedTabPosition is -1 when no tab is selected, giving the tag "f-1" and no
                // fragment, so the null-checked calls below do nothing.
                val fragment = activity?.supportFragmentManager?.findFragmentByTag("f" + view.findViewById<TabLayout>(R.id.sliding_tabs).selectedTabPosition) as ServerListItemFragment?
                val pager = (fragment?.view as RecyclerView?)?.adapter as ServerListAdapter?
                pager?.filter = s.toString()
                pager?.notifyDataSetChanged()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        return view
    }

    inner class PagerAdapter(fragmentActivity: FragmentActivity, private val pageCount: Int) :
            FragmentStateAdapter(fragmentActivity) {
        /**
         * Fixed at the count given at construction; FragmentStateAdapter uses the position as the
         * item id, which is what the "f" tags contain.
         */
        override fun getItemCount(): Int = pageCount

        override fun createFragment(position: Int): Fragment {
            // Each position gets a new ServerListItemFragment built from the same index the tab
            // strip uses for its title and icon.
            return ServerListItemFragment.newInstance(position)
        }
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment ServersFragment.
         */

        @JvmStatic
        fun newInstance() =
                ServersFragment().apply {
                    // An empty argument bundle; nothing in this fragment reads from it.
                    arguments = Bundle().apply {
                    }
                }
    }
}
