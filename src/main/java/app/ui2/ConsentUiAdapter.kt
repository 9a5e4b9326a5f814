package app.ui2

import K.D0_2
import K.X_2
import K.t_2
import android.content.Context
import android.content.res.XmlResourceParser
import android.graphics.Rect
import android.util.SparseArray
import android.util.Xml
import android.view.View
import androidx.viewpager.widget.ViewPager
import seltenia.ConsentTag
import seltenia.LabelSet
import seltenia.LabelsHolder
import seltenia.PredefinedStorage
import seltenia.ServiceItem
import java.io.IOException
import links.HtmlLinkClickRef
import mapping.GameState
import observable.ObservableValue
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import ui.overlay.FloatingPopup
import q.d
import q.f_2
import app.consent.ui.ConsentRecord
import app.consent.ui.CookieGroup
import app.consent.ui.ServiceSection
import consent.DispatchTask
import app.game.DatabaseSession
import v.b_2
import v.i_2
import v.n_2

class ConsentUiAdapter : t_2 {
	// Selects which of the roles below this instance plays
	@JvmField val kind: Int
	@JvmField var value: Any?
	@JvmField var extra: Any?

	private constructor(kind: Int, value: Any?, extra: Any?) {
		this.kind = kind
		this.value = value
		this.extra = extra
	}

	constructor(): this(3, null, null)
	constructor(onOpenUrl: HtmlLinkClickRef, onShowCookiesDialog: HtmlLinkClickRef): this(0, onOpenUrl, onShowCookiesDialog)
	constructor(value: ViewPager?): this(2, Rect(), value)
	constructor(value: Boolean?, extra: ObservableValue?): this(4, value, extra)
	constructor(value: d?): this(1, null, value)

	fun createUrlAction(url: String): DispatchTask {
		return DispatchTask(this, 18, url)
	}

	/**
	 * Each side of the result is the smallest value among the incoming insets and what every child
	 * returns when the insets are dispatched to it. For example, left 48 with children returning 0
	 * and 48 gives left 0.
	 */
	override fun d(v: View, insets: D0_2): D0_2 {
		val target = X_2.i(v, insets)
		// When this check holds, the insets are returned as they are and the children are not
		// visited.
		if (target.a.m()) {
			return target
		}
		val navBarInsets = target.b()
		// The same Rect from the constructor is overwritten on every call.
		val compact = value as Rect
		compact.left = navBarInsets
		compact.top = target.d()
		compact.right = target.c()
		compact.bottom = target.a()
		val viewPager = extra as ViewPager
		val childCount = viewPager.childCount
		for (i in 0 until childCount) {
			val child = viewPager.getChildAt(i)
			val childInsets = X_2.b(child, target)
			compact.left = Math.min(childInsets.b(), compact.left)
			compact.top = Math.min(childInsets.d(), compact.top)
			compact.right = Math.min(childInsets.c(), compact.right)
			compact.bottom = Math.min(childInsets.a(), compact.bottom)
		}
		return target.f(compact.left, compact.top, compact.right, compact.bottom)
	}

	fun parseConstraintSets(context: Context, parser: XmlResourceParser) {
		var constraintId = -1
		var hasId = false
		val store = n_2()
		var layoutVar: i_2? = null
		val attrCount = parser.attributeCount
		// Only the first "id" attribute is read; the loop stops there.
		for (i in 0..<attrCount) {
			val attrName = parser.getAttributeName(i)
			val attrValue = parser.getAttributeValue(i)
			if (attrName != null && attrValue != null) {
				if ("id" == attrName) {
					if (attrValue.contains("/")) {
						val fullId = attrValue.substring(attrValue.indexOf('/') + 1)
						// A value with a slash is resolved by name as an "id" resource of this
						// package.
						constraintId = context.getResources().getIdentifier(fullId, "id", context.getPackageName())
					}
					if (constraintId == -1 && attrValue.length > 1) {
						// Otherwise everything after the first character must be an integer, or
						// NumberFormatException is thrown.
						constraintId = attrValue.substring(1).toInt()
					}
					hasId = true
					break
				}
			}
		}
		// Without an id attribute nothing is parsed or stored
		if (!hasId) {
			return
		}
		try {
			var tag: String
			var eventType = parser.getEventType()
			// Event 1 is END_DOCUMENT; a closing constraintset tag also ends the loop early.
			parsing@ while ((eventType != 1)) {
				when (eventType) {
					XmlPullParser.START_DOCUMENT -> {
						parser.getName()
					}
					XmlPullParser.END_TAG -> {
						// End tags are matched in lower case, but start tags below are matched
						// case-sensitively.
						tag = parser.getName().lowercase()
						when (tag) {
							"constraintset" -> break@parsing
							"constraint", "constraintoverride", "guideline" -> {
								// Closing an element files the open one under its own key; with no
								// open element this throws NullPointerException.
								store.c.put(layoutVar!!.a, layoutVar)
								layoutVar = null
							}
						}
					}
					XmlPullParser.START_TAG -> {
						when (parser.getName()) {
							"ConstraintOverride" -> {
								layoutVar = n_2.d(context, Xml.asAttributeSet(parser), true)
							}
							"Guideline" -> {
								layoutVar = n_2.d(context, Xml.asAttributeSet(parser), false)
								layoutVar.d.a = true
							}
							"Barrier" -> {
								layoutVar = n_2.d(context, Xml.asAttributeSet(parser), false)
								layoutVar.d.h0 = 1
							}
							"Constraint" -> {
								layoutVar = n_2.d(context, Xml.asAttributeSet(parser), false)
							}
							"PropertySet" -> {
								// Child tags need an open Constraint, ConstraintOverride,
								// Guideline or Barrier, otherwise parsing fails with the line
								// number.
								if (layoutVar == null) {
									throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
								}
								layoutVar.b.a(context, Xml.asAttributeSet(parser))
							}
							"Layout" -> {
								if (layoutVar == null) {
									throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
								}
								layoutVar.d.a(context, Xml.asAttributeSet(parser))
							}
							"Motion" -> {
								if (layoutVar == null) {
									throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
								}
								layoutVar.c.a(context, Xml.asAttributeSet(parser))
							}
							"Transform" -> {
								if (layoutVar == null) {
									throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
								}
								layoutVar.e.a(context, Xml.asAttributeSet(parser))
							}
							"CustomAttribute", "CustomMethod" -> {
								if (layoutVar == null) {
									throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
								}
								b_2.a(context, parser, layoutVar.f)
							}
							else -> {}
						}
					}
				}
				eventType = parser.next()
			}
		} catch (e: XmlPullParserException) {
			// A malformed document is only logged; whatever was stored so far is still saved under
			// constraintId.
			e.printStackTrace()
		}
		catch (e: IOException) {
			e.printStackTrace()
		}
		(extra as SparseArray<n_2>).put(constraintId, store)
	}

	fun toStorageSection(contentSection: ConsentTag): ServiceSection {
		val pred = contentSection.content as PredefinedStorage
		// Without storage info the section has no action.
		val action = pred.storageInfo?.let { s -> DatabaseSession(s.label, DispatchTask(this, 19, s)) }
		return ServiceSection(contentSection.title, pred.description, action)
	}

	override fun toString(): String {
		return when(kind) {
			4 -> "ObservableProperty(value=" + value + ")"
			1 -> {
				var result = "[ "
				if ((value != null)) {
					// Prints the first 9 entries of i, so the array must hold at least 9.
					for (i in 0..<9) {
						result = result + (value as f_2).i[i] + " "
					}
				}
				result += "] " + (value as f_2?)
				result
			}
			else -> super.toString()
		}
	}

	companion object {

		@JvmStatic
		fun toVendorSection(service: ServiceItem, internationalizationLabels: LabelSet): ServiceSection? {
			val vendors = GameState.toItems(service.vendors)
			// An empty list gives null, so the section is left out.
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
			// A null status or an empty entry list gives null.
			return if ((entries != null && entries.isNotEmpty())) {
				val title = (internationalizationLabels.labelsHolder as LabelsHolder).cookieGroupLabel.title as String
				// Records are shown in the reverse of their stored order.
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
				// The newline goes in only when both parts are present: "A" and "B" give "A\nB",
				// and only "B" gives "B".
				descriptionBuilder.isNotEmpty().let { if (it) { descriptionBuilder.append("\n") } }
				descriptionBuilder.append(p2)
			}
			val description = descriptionBuilder.toString()
			return if ((!description.isBlank())) {
				ServiceSection((internationalizationLabels.labelsHolder as LabelsHolder).descriptionTitle, description)
			} else {
				null
			}
		}

		@JvmStatic
		fun toUrlSection(service: ServiceItem, internationalizationLabels: LabelSet): ServiceSection? {
			// A blank url leaves the section out.
			return if ((!service.url.isBlank())) {
				ServiceSection((internationalizationLabels.labelsHolder as LabelsHolder).urlTitle, service.url)
			} else {
				null
			}
		}

	}
}
