package app.screens

import android.os.Bundle
import android.view.View
import app.util.CoroutineUtils
import app.util.MessageFormatter
import kotlin.system.exitProcess

/**
 * Carries out one main-menu action for a MenuFragment, chosen by kind. Kinds 0 to 3 open the game,
 * info, policy or settings screen. Kind 4 finishes the activity and ends the process. Any other
 * kind applies the observed music setting. Button kinds receive the clicked View, and the music
 * kind receives a Boolean.
 */
class MenuButtonListener(val menu: MenuFragment, val kind: Int) : Function1<Any, Unit> {
    override fun invoke(value: Any) {
        when (kind) {
            0 -> {
                val view = value as View
                menu.showFragment(GameFragment())
            }

            1 -> {
                val view = value as View
                menu.showFragment(InfoFragment())
            }

            2 -> {
                val view = value as View
                // With mode true, PolicyFragment loads its fixed document page instead of fetching
                // install parameters.
                menu.showFragment(PolicyFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("mode", true)
                    }
                })
            }

            3 -> {
                val view = value as View
                menu.showFragment(SettingsFragment())
            }

            4 -> {
                val view = value as View
                menu.requireActivity().finish()
                exitProcess(0)
            }

            else -> {
                val isMusicOn = value as Boolean
                if (isMusicOn) {
                    MessageFormatter.startMusic(menu.requireContext())
                } else {
                    // Music is paused only when a player exists and is playing, so turning music
                    // off before it ever started does nothing.
                    MessageFormatter.musicPlayer?.let {
                        if (it.isPlaying) {
                            CoroutineUtils.log("music player paused")
                            (MessageFormatter.musicPlayer
                                ?: error("Music player is not initialized")).pause()
                        }
                    }
                }
            }
        }
    }
}
