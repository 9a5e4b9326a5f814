package app.screens

import X.r_2
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.S_2
import app.databinding.GameScreenBinding
import app.game.KeyValueStore

class GameFragment : r_2(){
    /**
     * Both lazies use ScreenLambda. Reading cardViews forces binding first, so the layout is
     * inflated only once.
     */
    val binding = lazy(ScreenLambda(this, 0))
    val cardViews = lazy(ScreenLambda(this, 1))

    override fun B(view: View) {
        E().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        KeyValueStore.observeInt("levels_available_key")
            .d(l(), S_2(LevelObserver(this,0)))
        KeyValueStore.observeInt("points")
            .d(l(), S_2(LevelObserver(this,1)))
        KeyValueStore.observeInt("record_points")
            .d(l(), S_2(LevelObserver(this,2)))
    }
    override fun u(inflater: LayoutInflater, container: ViewGroup): View {
        // Comes from the lazy, so every call returns the same root view.
        return (binding.value as GameScreenBinding).root
    }
}
