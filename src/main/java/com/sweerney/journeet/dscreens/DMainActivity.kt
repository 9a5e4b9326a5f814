/*
 * Main screen: on create it inflates the main layout and starts a MusicStartCoroutine. The main
 * model comes from ViewUtils only when it is first read.
 */
package com.sweerney.journeet.dscreens

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.consent.ui.ViewUtils
import app.screens.MusicStartCoroutine
import com.sweerney.journeet.R

class DMainActivity : AppCompatActivity() {
    val mainModel = lazy { ViewUtils.getInstance(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MusicStartCoroutine(this).start()
    }
}
