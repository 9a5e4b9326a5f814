package app.screens

import X.r_2
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.B_2
import androidx.lifecycle.N_2
import androidx.lifecycle.S_2
import app.databinding.SettingsScreenBinding
import app.game.BooleanParser
import app.game.KeyValueStore
import app.game.ParamActions

class SettingsFragment: r_2(){
    val binding = lazy(a.d(5, this))
    /**
     * The stored "is_music_on" value is mapped through BooleanParser. Each change reaches
     * SettingsClickHandler type 2, which sets the button alphas.
     */
    val musicOn: B_2 = N_2.g(KeyValueStore.requireDao().observeByKey("is_music_on"), BooleanParser())

    override fun B(view: View) {
        E().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        h4.a_2.r(requireBinding().buttonBack, SettingsClickHandler(this, 0))
        h4.a_2.r(requireBinding().buttonResetProgress, SettingsClickHandler(this, 1))
        h4.a_2.r(requireBinding().buttonTurnOnMusic, ParamActions(1))
        h4.a_2.r(requireBinding().buttonTurnOffMusic, ParamActions(2))
        // Registered last, after all the click handlers are in place.
        musicOn.d(l(), S_2(SettingsClickHandler(this, 2)))
    }

    fun requireBinding(): SettingsScreenBinding {
        // Throws ClassCastException if the lazy yields anything but a SettingsScreenBinding.
        return binding.value as SettingsScreenBinding
    }

    override fun u(inflater: LayoutInflater, container: ViewGroup): View {
        return requireBinding().root
    }

}
