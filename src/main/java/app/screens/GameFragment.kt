/*
 * Shows the level-map screen from a lazily built GameScreenBinding, then locks the activity to
 * portrait and ties three LevelProgressHandler observers, codes 0 to 2, to the stored available
 * levels, points and record points.
 */
package app.screens

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.databinding.GameScreenBinding
import app.game.KeyValueStore

class GameFragment : Fragment(){
    val binding = lazy(ScreenLambda(this, 0))
    val cardViews = lazy(ScreenLambda(this, 1))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The observers use viewLifecycleOwner, so they stop with the view rather than with the
        // fragment.
        KeyValueStore.observeInt("levels_available_key")
            .observe(viewLifecycleOwner, Observer(LevelProgressHandler(this,0)))
        KeyValueStore.observeInt("points")
            .observe(viewLifecycleOwner, Observer(LevelProgressHandler(this,1)))
        KeyValueStore.observeInt("record_points")
            .observe(viewLifecycleOwner, Observer(LevelProgressHandler(this,2)))
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reading binding.value here runs the ScreenLambda type 0 inflation on first use.
        return (binding.value as GameScreenBinding).root
    }
}
