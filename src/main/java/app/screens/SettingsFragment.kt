/*
 * Sets up the settings screen: a lazy binding, click handlers for back, reset and the two music
 * buttons, and a LiveData of the stored is_music_on value mapped through BooleanParser, whose
 * changes drive SettingsClickHandler type 2.
 */
package app.screens

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import app.databinding.SettingsScreenBinding
import app.game.BooleanParser
import app.game.KeyValueStore
import app.game.ParamActions
import app.util.CoroutineUtils

class SettingsFragment: Fragment(){
    val binding = lazy { SettingsScreenBinding.inflate(layoutInflater) }
    /**
     * Built when the fragment object is constructed, so KeyValueStore.requireDao() runs before any
     * view exists.
     */
    val musicOn: LiveData<Boolean> = KeyValueStore.requireDao().observeByKey("is_music_on").map(BooleanParser())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        CoroutineUtils.clickerListener(requireBinding().buttonBack, SettingsClickHandler(this, 0))
        CoroutineUtils.clickerListener(requireBinding().buttonResetProgress, SettingsClickHandler(this, 1))
        CoroutineUtils.clickerListener(requireBinding().buttonTurnOnMusic, ParamActions(1))
        CoroutineUtils.clickerListener(requireBinding().buttonTurnOffMusic, ParamActions(2))
        // Observed with viewLifecycleOwner; each emitted Boolean, including any value the LiveData
        // already holds when the observer becomes active, updates music playback and the two
        // button alphas.
        musicOn.observe(viewLifecycleOwner, Observer(SettingsClickHandler(this, 2)::invoke))
    }

    fun requireBinding(): SettingsScreenBinding {
        return binding.value as SettingsScreenBinding
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return requireBinding().root
    }

}
