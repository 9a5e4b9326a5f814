package app.screens

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import app.R
import app.databinding.MenuScreenBinding
import app.game.BooleanParser
import app.game.KeyValueStore
import app.util.CoroutineUtils.clickerListener

/**
 * Shows the main menu locked to portrait and wires its five buttons to MenuButtonListener kinds 0
 * to 4. It also keeps music playback in step with the stored music setting.
 */
class MenuFragment : Fragment() {
    /**
     * The binding is inflated lazily on first access, so onCreateView and onViewCreated share one
     * view tree for the fragment's life.
     */
    val binding: MenuScreenBinding by lazy {
        MenuScreenBinding.inflate(layoutInflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        clickerListener(binding.btnGame, MenuButtonListener(this, 0))
        clickerListener(binding.buttonRules, MenuButtonListener(this, 1))
        clickerListener(binding.btnPolicy, MenuButtonListener(this, 2))
        clickerListener(binding.btnSettings, MenuButtonListener(this, 3))
        clickerListener(binding.btnExit, MenuButtonListener(this, 4))
        // BooleanParser turns the stored is_music_on value into a Boolean. Observing with
        // viewLifecycleOwner runs kind 5 on each change, but only while the view exists.
        KeyValueStore.requireDao().observeValue("is_music_on").map(BooleanParser()).observe(viewLifecycleOwner, Observer(
            MenuButtonListener(
                this,
                5
            )
        ))
    }

    /**
     * Adding the switch to the back stack lets Back return from the opened screen to the menu.
     */
    fun showFragment(fragment: Fragment) {
        parentFragmentManager.beginTransaction().replace(R.id.menu_activity_fragment, fragment)
            .addToBackStack(null).commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return binding.root
    }
}
