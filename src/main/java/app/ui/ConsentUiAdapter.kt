package app.ui

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import android.graphics.Rect
import android.view.View
import androidx.viewpager.widget.ViewPager
import seltenia.ConsentTag
import seltenia.LabelSet
import seltenia.LabelsHolder
import seltenia.PredefinedStorage
import seltenia.ServiceItem
import links.HtmlLinkClickRef
import mapping.GameState
import observable.ObservableValue
import ui.overlay.FloatingPopup
import app.consent.ui.ConsentRecord
import app.consent.ui.CookieGroup
import app.consent.ui.ServiceSection
import consent.DispatchTask
import app.game.DatabaseSession

/**
 * Plays one of several roles, chosen by kind: 0 holds two link-click handlers, 2 adjusts window
 * insets for a ViewPager, 3 carries nothing and 4 holds a Boolean with an ObservableValue. The
 * companion builds optional consent-screen sections from a ServiceItem and returns null when the
 * source data is empty or blank.
 */
class ConsentUiAdapter : OnApplyWindowInsetsListener {
	// Selects which of the roles below this instance plays
	@JvmField val kind: Int
	/**
	 * value and extra hold payloads for the role; with kind 2, value is a Rect and extra the
	 * ViewPager, so onApplyWindowInsets only works on instances built from a ViewPager, since the
	 * casts below throw otherwise.
	 */
	@JvmField var value: Any?
	@JvmField var extra: Any?

	private constructor(kind: Int, value: Any?, extra: Any?) {
		this.kind = kind
		this.value = value
		this.extra = extra
	}

	constructor(): this(3, null, null)
	constructor(onOpenUrl: HtmlLinkClickRef, onShowCookiesDialog: HtmlLinkClickRef): this(0, onOpenUrl, onShowCookiesDialog)
	/**
	 * The Rect is created once and reused on every insets pass instead of being allocated per
	 * call.
	 */
	constructor(value: ViewPager?): this(2, Rect(), value)
	constructor(value: Boolean?, extra: ObservableValue?): this(4, value, extra)

	fun createUrlAction(url: String): DispatchTask {
		// The task carries this instance, the code 18 and the url as its payload.
		return DispatchTask(this, 18, url)
	}

	override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
		// The pager's own handling runs first; if it consumes the insets, no child is visited.
		val target = ViewCompat.onApplyWindowInsets(v, insets)
		if (target.isConsumed) {
			return target
		}
		// The Rect starts at the full system window insets, so the min calls below can only shrink
		// each side.
		val navBarInsets = target.systemWindowInsetLeft
		val compact = value as Rect
		compact.left = navBarInsets
		compact.top = target.systemWindowInsetTop
		compact.right = target.systemWindowInsetRight
		compact.bottom = target.systemWindowInsetBottom
		val viewPager = extra as ViewPager
		val childCount = viewPager.childCount
		// Every child gets the same unreduced insets, and the Rect keeps, per side, the smallest
		// value any child left; e.g. left 48 with children returning 0 and 48 gives 0.
		for (i in 0 until childCount) {
			val child = viewPager.getChildAt(i)
			val childInsets = ViewCompat.dispatchApplyWindowInsets(child, target)
			compact.left = Math.min(childInsets.systemWindowInsetLeft, compact.left)
			compact.top = Math.min(childInsets.systemWindowInsetTop, compact.top)
			compact.right = Math.min(childInsets.systemWindowInsetRight, compact.right)
			compact.bottom = Math.min(childInsets.systemWindowInsetBottom, compact.bottom)
		}
		// The result replaces the system insets with those per-side minimums.
		return target.replaceSystemWindowInsets(compact.left, compact.top, compact.right, compact.bottom)
	}

	fun toStorageSection(contentSection: ConsentTag): ServiceSection {
		// The cast throws if the section's content is not a PredefinedStorage.
		val pred = contentSection.content as PredefinedStorage
		// The action exists only when storageInfo is non-null; it pairs the storage label with a
		// task coded 19 that carries the storage info.
		val action = pred.storageInfo?.let { s -> DatabaseSession(s.label, DispatchTask(this, 19, s)) }
		return ServiceSection(contentSection.title, pred.description, action)
	}

	override fun toString(): String {
		// Only kind 4 has custom text; every other kind falls back to the default.
		return when(kind) {
			4 -> "ObservableProperty(value=" + value + ")"
			else -> super.toString()
		}
	}

	companion object {

		@JvmStatic
		fun toVendorSection(service: ServiceItem, internationalizationLabels: LabelSet): ServiceSection? {
			val vendors = GameState.toItems(service.vendors)
			// An empty item list returns null, so the section is left out.
			return if ((!vendors.isEmpty())) {
				val vendorLabel = (internationalizationLabels.labelsHolder as LabelsHolder).vendorTitle
				ServiceSection(vendorLabel, items = vendors)
			} else {
				null
			}
		}

		@JvmStatic
		fun toCookieSection(service: ServiceItem, internationalizationLabels: LabelSet): ServiceSection? {
			val cookies = GameState.toItems(service.cookies)
			return if ((!cookies.isEmpty())) {
				val cookieLabels = (internationalizationLabels.labelsHolder as LabelsHolder).cookieLabel
				// Both labels are cast to String, so a null title or subtitle throws.
				ServiceSection(cookieLabels.title as String, cookieLabels.subtitle as String, items = cookies)
			} else {
				null
			}
		}

		@JvmStatic
		fun toProcessorSection(service: ServiceItem, internationalizationLabels: LabelSet): ServiceSection? {
			val processors = GameState.toItems(service.processors)
			return if ((!processors.isEmpty())) {
				val vendorLabel = (internationalizationLabels.labelsHolder as LabelsHolder).processorLabel
				ServiceSection(vendorLabel.title as String, vendorLabel.subtitle as String, items = processors)
			} else {
				null
			}
		}

		@JvmStatic
		fun toCookieGroupSection(service: ServiceItem, internationalizationLabels: LabelSet): CookieGroup? {
			val cookieStatus = service.cookieStatus
			val entries = cookieStatus?.entries
			// A null cookieStatus or an empty entry list gives null.
			return if ((entries != null && entries.isNotEmpty())) {
				val title = (internationalizationLabels.labelsHolder as LabelsHolder).cookieGroupLabel.title as String
				// The entries are reversed, so the last stored entry is shown first.
				val records = entries.reversed().map({ e -> ConsentRecord(e.date, e.decisionText, e.consented) })
				val generalLabels = internationalizationLabels.generalLabels as FloatingPopup
				CookieGroup(title, records, generalLabels.decisionLabel as String, generalLabels.dateLabel as String)
			} else {
				null
			}
		}

		@JvmStatic
		fun toDescriptionSection(service: ServiceItem, internationalizationLabels: LabelSet): ServiceSection? {
			val descriptionBuilder = StringBuilder()
			val p1 = service.descriptions?.mainDescription
			if ((p1 != null && !p1.isBlank())) {
				descriptionBuilder.append(p1)
			}
			val p2 = service.descriptions?.secondaryDescription
			if ((p2 != null && !p2.isBlank())) {
				// The newline goes only between two parts: "A" and "B" give "A\nB", and "B" alone
				// gives "B".
				descriptionBuilder.isNotEmpty().let { if (it) { descriptionBuilder.append("\n") } }
				descriptionBuilder.append(p2)
			}
			val description = descriptionBuilder.toString()
			// The text is blank only when both descriptions are null or blank.
			return if ((!description.isBlank())) {
				ServiceSection((internationalizationLabels.labelsHolder as LabelsHolder).descriptionTitle, description)
			} else {
				null
			}
		}

		@JvmStatic
		fun toUrlSection(service: ServiceItem, internationalizationLabels: LabelSet): ServiceSection? {
			return if ((!service.url.isBlank())) {
				ServiceSection((internationalizationLabels.labelsHolder as LabelsHolder).urlTitle, service.url)
			} else {
				null
			}
		}

	}
}
