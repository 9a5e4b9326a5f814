// Stand-in for the consent SDK's class: the banner's image view.
package com.usercentrics.sdk.ui.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlinx.coroutines.Job

class UCImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    // The image load still running for this view, cancelled when the banner closes.
    @JvmField var loadJob: Job? = null
}
