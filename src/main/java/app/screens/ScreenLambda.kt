/*
 * Supplies the lazy initializers for GameFragment, chosen by the integer type: 0 inflates the
 * game-screen layout and builds a GameScreenBinding after checking every required view, 1 turns
 * that binding into an ordered list of the twelve level buttons, and any other value clears the
 * stored points and unlocked levels and leaves the screen. Because invoke returns Any, the lazies
 * in GameFragment hold Any and their readers cast the result. Type 1 reads owner.binding, so
 * asking for the button list forces the type 0 inflation first if it has not run.
 */
package app.screens

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.GameScreenBinding
import app.game.KeyValueStore
import com.sweerney.journeet.R

/**
 * owner supplies the layout inflater, the binding and the fragment manager; type picks the branch
 * and is read on every call.
 */
class ScreenLambda(
    val owner: GameFragment,
    val type: Int
) : () -> Any{

    /**
     * Cases 0 and 1 leave through a return or a throw inside the when, so only the fallback branch
     * reaches the final return Unit.
     */
    override fun invoke(): Any {
        when (type) {
            // Each lookup below uses a fixed numeric resource ID and a cast to a nullable view
            // type: a missing view gives null and leads to the matching else branch, while a view
            // of a different class throws ClassCastException at the cast itself.
            0 -> {
                // Inflated with no parent and attachToRoot false, so the returned view is the
                // layout's own root. The binding casts that root to ConstraintLayout.
                val root = owner.layoutInflater.inflate(R.layout.screen_game, null, false)
                // This view, the ImageView below and the lone TextView after the buttons are only
                // tested for presence; none of them is kept or passed to the binding.
                if (root.findViewById<View>(2131296414) as ConstraintLayout? != null) {
                    if (root.findViewById<View>(2131296517) as ImageView? != null) {
                        // The buttons are looked up in the order 1, 10, 11, 12, then 2 to 9, which
                        // matches the order of GameScreenBinding's constructor parameters rather
                        // than level order.
                        val buttonLevel1 = root.findViewById<View>(2131296535) as AppCompatButton?
                        if (buttonLevel1 != null) {
                            val buttonLevel10 = root.findViewById<View>(2131296536) as AppCompatButton?
                            if (buttonLevel10 != null) {
                                val buttonLevel11 = root.findViewById<View>(2131296537) as AppCompatButton?
                                if (buttonLevel11 != null) {
                                    val buttonLevel12 = root.findViewById<View>(2131296538) as AppCompatButton?
                                    if (buttonLevel12 != null) {
                                        val buttonLevel2 = root.findViewById<View>(2131296539) as AppCompatButton?
                                        if (buttonLevel2 != null) {
                                            val buttonLevel3 = root.findViewById<View>(2131296540) as AppCompatButton?
                                            if (buttonLevel3 != null) {
                                                val buttonLevel4 = root.findViewById<View>(2131296541) as AppCompatButton?
                                                if (buttonLevel4 != null) {
                                                    val buttonLevel5 = root.findViewById<View>(2131296542) as AppCompatButton?
                                                    if (buttonLevel5 != null) {
                                                        val buttonLevel6 = root.findViewById<View>(2131296543) as AppCompatButton?
                                                        if (buttonLevel6 != null) {
                                                            val buttonLevel7 = root.findViewById<View>(2131296544) as AppCompatButton?
                                                            if (buttonLevel7 != null) {
                                                                val buttonLevel8 = root.findViewById<View>(2131296545) as AppCompatButton?
                                                                if (buttonLevel8 != null) {
                                                                    val buttonLevel9 = root.findViewById<View>(2131296546) as AppCompatButton?
                                                                    if (buttonLevel9 != null) {
                                                                        // After all twelve buttons are found, one more
                                                                        // TextView must exist before the two texts that the
                                                                        // binding keeps are looked up.
                                                                        if (root.findViewById<View>(2131296774) as TextView? != null) {
                                                                            // firstText and secondText become the last two
                                                                            // constructor arguments, after buttonLevel9.
                                                                            val firstText = root.findViewById<View>(2131296803) as TextView?
                                                                            if (firstText != null) {
                                                                                val secondText = root.findViewById<View>(2131296804) as TextView?
                                                                                if (secondText != null) {
                                                                                    // Reached only when all seventeen lookups return a
                                                                                    // view. The cast of root itself is not null-safe, so
                                                                                    // a layout whose root is another class throws
                                                                                    // ClassCastException here.
                                                                                    return GameScreenBinding(
                                                                                        root as ConstraintLayout,
                                                                                        buttonLevel1,
                                                                                        buttonLevel10,
                                                                                        buttonLevel11,
                                                                                        buttonLevel12,
                                                                                        buttonLevel2,
                                                                                        buttonLevel3,
                                                                                        buttonLevel4,
                                                                                        buttonLevel5,
                                                                                        buttonLevel6,
                                                                                        buttonLevel7,
                                                                                        buttonLevel8,
                                                                                        buttonLevel9,
                                                                                        firstText,
                                                                                        secondText
                                                                                    )
                                                                                }
                                                                                else {
                                                                                    // Each else branch reports the first missing view in
                                                                                    // lookup order, appending getResourceName for that
                                                                                    // ID, which gives the package, type and entry name.
                                                                                    // Because a Kotlin lazy stores nothing when its
                                                                                    // initializer throws, the next read of binding runs
                                                                                    // this inflation again.
                                                                                    throw NullPointerException(
                                                                                        "Missing required view with ID: ".plus(
                                                                                            root.resources.getResourceName(2131296804)
                                                                                        )
                                                                                    )
                                                                                }
                                                                            }
                                                                            else {
                                                                                // For example, if secondText exists but firstText
                                                                                // does not, this branch runs and the check for
                                                                                // secondText is never reached.
                                                                                throw NullPointerException(
                                                                                    "Missing required view with ID: ".plus(
                                                                                        root.resources.getResourceName(2131296803)
                                                                                    )
                                                                                )
                                                                            }
                                                                        }
                                                                        else {
                                                                            // Here all twelve buttons were found but the extra
                                                                            // TextView was not, so neither text is looked up.
                                                                            throw NullPointerException(
                                                                                "Missing required view with ID: ".plus(
                                                                                    root.resources.getResourceName(2131296774)
                                                                                )
                                                                            )
                                                                        }
                                                                    }
                                                                    else {
                                                                        throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296546)))
                                                                    }
                                                                }
                                                                else {
                                                                    throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296545)))
                                                                }
                                                            }
                                                            else {
                                                                throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296544)))
                                                            }
                                                        }
                                                        else {
                                                            throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296543)))
                                                        }
                                                    }
                                                    else {
                                                        throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296542)))
                                                    }
                                                }
                                                else {
                                                    throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296541)))
                                                }
                                            }
                                            else {
                                                throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296540)))
                                            }
                                        }
                                        else {
                                            throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296539)))
                                        }
                                    }
                                    else {
                                        throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296538)))
                                    }
                                }
                                else {
                                    throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296537)))
                                }
                            }
                            else {
                                throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296536)))
                            }
                        }
                        else {
                            throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296535)))
                        }
                    }
                    else {
                        throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296517)))
                    }
                }
                else {
                    // This outermost branch is the first check made: if the view tested at the top
                    // is missing, none of the later lookups runs.
                    throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296414)))
                }
            }
            // Builds the list in level order, 1 through 12, unlike the lookup order above, so
            // index i holds the button for level i + 1; for example, index 3 is buttonLevel4.
            1 -> {
                // Reading owner.binding.value runs the type 0 initializer if the binding has not
                // been built yet, and passes on its NullPointerException if a view is missing.
                val b = owner.binding.value as GameScreenBinding
                // Typed as TextView since AppCompatButton is a TextView subclass, so readers get
                // TextView members without a further cast.
                return buildList<TextView> {
                    add(b.buttonLevel1)
                    add(b.buttonLevel2)
                    add(b.buttonLevel3)
                    add(b.buttonLevel4)
                    add(b.buttonLevel5)
                    add(b.buttonLevel6)
                    add(b.buttonLevel7)
                    add(b.buttonLevel8)
                    add(b.buttonLevel9)
                    add(b.buttonLevel10)
                    add(b.buttonLevel11)
                    add(b.buttonLevel12)
                }
            }
            else -> {
                // Any type other than 0 or 1 lands here: points and the unlocked-level count are
                // both written as 0 through putAsync, value first and key second, while
                // record_points is left as it is.
                KeyValueStore.putAsync(0, "points");
                KeyValueStore.putAsync(0, "levels_available_key");
                // popBackStack on the parent manager removes the current back-stack entry;
                // FragmentManager queues this pop rather than running it at once.
                owner.parentFragmentManager.popBackStack();
            }
        }
        return Unit
    }
}
