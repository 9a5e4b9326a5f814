package app.screens

import android.media.MediaPlayer
import android.os.Bundle
import android.webkit.WebChromeClient.FileChooserParams
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity
import app.activity.ConsentHandler
import app.game.KeyValueStore
import app.util.MessageFormatter
import com.sweerney.journeet.R
import com.sweerney.journeet.dscreens.DMainActivity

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
        // Registered before the host reaches STARTED: the chooser that FileChooserClient opens
        // hands the picked image (null when cancelled) to the WebView's file callback.
        val caller = handler.host as AppCompatActivity
        ConsentHandler.activityResultLauncher = caller.registerForActivityResult(StartActivityForResult()) { result ->
            ConsentHandler.fileCallback?.onReceiveValue(FileChooserParams.parseResult(result.resultCode, result.data))
            ConsentHandler.fileCallback = null
        }
        val fragment = PolicyFragment().apply {
            val bundle = Bundle()
            // PolicyFragment receives "mode" set to false.
            bundle.putBoolean("mode", false)
            arguments = bundle
        }
        activity.supportFragmentManager.beginTransaction().add(R.id.container, fragment).commit()
    }
}
