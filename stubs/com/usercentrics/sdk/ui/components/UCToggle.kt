// Stand-in for the consent SDK's class: the banner's on/off switch; toggle() flips it.
package com.usercentrics.sdk.ui.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

class UCToggle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwitchCompat(context, attrs)
