package app.util

import android.content.Context
import android.media.MediaPlayer
import com.sweerney.journeet.R

/** Holds the background music player. */
object MessageFormatter {
    @JvmField var musicPlayer: MediaPlayer? = null

    // Starts the looping music, creating the player if it does not exist yet.
    fun startMusic(context: Context) {
        val player = musicPlayer ?: checkNotNull(MediaPlayer.create(context, R.raw.music)) {
            "Failed to create music player"
        }.apply {
            isLooping = true
        }.also { musicPlayer = it }
        if (!player.isPlaying) {
            CoroutineUtils.log("music player started")
            player.start()
        }
    }

    // A blank value counts as none.
    fun valueOrNull(value: String?): String? = if (value.isNullOrBlank()) null else value
}
