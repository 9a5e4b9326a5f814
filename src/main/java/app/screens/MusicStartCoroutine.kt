package app.screens

import X.G_2
import X.K_2
import X.a_2
import X.v_2
import android.media.MediaPlayer
import android.os.Bundle
import app.activity.ConsentHandler
import app.game.KeyValueStore
import com.sweerney.journeet.R
import com.sweerney.journeet.dscreens.DMainActivity

class MusicStartCoroutine(private val activity: DMainActivity){

    fun start(){
        // The player is created once and kept in o4.l_2.e_3, and later calls reuse it.
        // checkNotNull is needed because MediaPlayer.create returns null when it fails.
        if (o4.l_2.e_3 == null) {
            o4.l_2.e_3 = checkNotNull(MediaPlayer.create(activity, R.raw.music)) {
                "Failed to create music player"
            }.apply {
                isLooping = true // Loop the music indefinitely
            }
        }
        KeyValueStore.start(activity.application)
        val handler = activity.mainModel.value.navFromHost
        val contract = G_2(2)
        val callback = P.d(handler)
        // Register an activity-result launcher with the host activity's result registry
        val caller: a.j_2 = handler.host as f.i_2
        val registry = caller.l_3
        // The counter gives every registration a distinct key, for example "activity_rq#0" and
        // then "activity_rq#1".
        val key = "activity_rq#" + caller.k.getAndIncrement()
        val lifecycle = caller.e
        // Registration must happen before the owner reaches STARTED. Calling start later throws
        // here.
        if (lifecycle.d.a(androidx.lifecycle.l_2.STARTED)) {
            throw IllegalStateException("LifecycleOwner " + caller + " is attempting to register while current state is "
                    + lifecycle.d + ". LifecycleOwners must call register before they are STARTED.")
        }
        registry.d(key)
        val containers = registry.c
        // An existing container for this key is reused. Otherwise a new one is created, tied to
        // the host's lifecycle.
        var container = containers.get(key) as c.f_2?
        if (container == null) {
            container = c.f_2(lifecycle)
        }
        val observer = c.c_2(registry, key, callback, contract)
        container.a.a(observer)
        container.b.add(observer)
        containers.put(key, container)
        ConsentHandler.pendingCallback = c.d(registry, key, contract, 0)
        val fragment = GameModeFragment().apply {
            val bundle = Bundle()
            // GameModeFragment receives "mode" set to false.
            bundle.putBoolean("mode", false)
            I(bundle)
        }
        val fragmentManager: K_2 = (activity.t.c as v_2).e
        val transaction = a_2(fragmentManager)
        transaction.e(R.id.container, fragment, null, 1)
        transaction.d(false)
    }
}
