package app.databinding

import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Binding of layout screen_game, in the form view binding generates; ScreenLambda type 0 finds its
 * views and builds it, passing them in this order.
 */
class GameScreenBinding(
    val root: ConstraintLayout,
    @JvmField val buttonLevel1: AppCompatButton,
    @JvmField val buttonLevel10: AppCompatButton,
    @JvmField val buttonLevel11: AppCompatButton,
    @JvmField val buttonLevel12: AppCompatButton,
    @JvmField val buttonLevel2: AppCompatButton,
    @JvmField val buttonLevel3: AppCompatButton,
    @JvmField val buttonLevel4: AppCompatButton,
    @JvmField val buttonLevel5: AppCompatButton,
    @JvmField val buttonLevel6: AppCompatButton,
    @JvmField val buttonLevel7: AppCompatButton,
    @JvmField val buttonLevel8: AppCompatButton,
    @JvmField val buttonLevel9: AppCompatButton,
    @JvmField val pointsText: TextView,
    @JvmField val timerText: TextView
)
