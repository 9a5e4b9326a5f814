package app.screens

import android.app.Activity
import android.media.MediaPlayer
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity
import app.activity.ConsentHandler
import app.game.KeyValueStore
import app.util.MessageFormatter
import com.sweerney.journeet.R
import com.sweerney.journeet.dscreens.DMainActivity

typealias GameModeFragment = PolicyFragment

class MusicStartCoroutine(private val activity: DMainActivity){

    fun start(){
        // The player is created once and kept in MessageFormatter.musicPlayer, and later calls reuse it.
        // checkNotNull is needed because MediaPlayer.create returns null when it fails.
        if (MessageFormatter.musicPlayer == null) {
            MessageFormatter.musicPlayer = checkNotNull(MediaPlayer.create(activity, R.raw.music)) {
                "Failed to create music player"
            }.apply {
                isLooping = true // Loop the music indefinitely
            }
        }
        KeyValueStore.init(activity.application)
        val handler = activity.mainModel.value.navFromHost
        val contract = StartActivityForResult()
        // The picked image, or null when nothing was picked, goes to the WebView's file callback.
        val callback = ActivityResultCallback<ActivityResult> { result ->
            val picked = result.data?.data
            ConsentHandler.fileCallback?.onReceiveValue(if (result.resultCode == Activity.RESULT_OK && picked != null) arrayOf(picked) else null)
            ConsentHandler.fileCallback = null
        }
        // Register an activity-result launcher with the host activity's result registry
        val caller: ComponentActivity = handler.host as AppCompatActivity
        // Registration must happen before the owner reaches STARTED. Calling start later throws
        // here.
        ConsentHandler.activityResultLauncher = caller.registerForActivityResult(contract, callback)
        val fragment = GameModeFragment().apply {
            val bundle = Bundle()
            // GameModeFragment receives "mode" set to false.
            bundle.putBoolean("mode", false)
            arguments = bundle
        }
        activity.supportFragmentManager.beginTransaction().add(R.id.container, fragment).commit()
    }
}
