/*
 * Turns the second-layer settings into tabbed view content and turns the layer's button presses
 * into consent results. renderLayer walks every tab: list tabs get rows built here, each with a
 * service toggle, purpose toggles and detail entries, while card tabs hand each service to
 * CardMapper; any section can end with a controller-id copy block. The assembled content, footer
 * and header reach the ContentView in one render call, and only then is the toggle mediator told
 * rendering is done. handleButtonAction later reads the same mediator's decisions and ends the
 * layer through the coordinator.
 */
package consent.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import browser.openUrl
import app.consent.ui.ContentSectionItem
import cards.ControllerIdContent
import cards.DetailEntry
import components.ButtonType
import components.ToggleEntry
import controller.ControllerSettings
import details.ServiceDetailsFactory
import footer.FooterContent
import handlers.ActionHandlers
import handlers.InterLayerTabCoordinator
import header.HeaderContent
import layers.LayerType
import layout.DetailsLayout
import ui.layer.LayerContent
import legal.Links
import links.LinkAction
import mapping.CardMapper
import mediator.ConsentManager
import mediator.SecondLayerSettings
import mediator.ToggleMediator
import results.toResult
import settings.CardsTabContent
import settings.CustomSectionContent
import settings.Labels
import settings.LinkSectionContent
import settings.ListTabContent
import settings.PredefinedUISingleServiceCardContent
import settings.PredefinedUIStorageInformationButtonInfo
import seltenia.SelteNiaCardUISection as ServiceSection
import settings.TextSectionContent
import theme.Theme
import util.toEntryList
import view.ContentView

/**
 * Controller that renders a consent layer and handles the actions of its buttons.
 *
 *  @param appContext      The [Context] used to open links.
 *  @param toggleMediator   Instance of [ToggleMediator].
 *  @param consentManager   Instance of [ConsentManager].
 *  @param viewHandlers    Instance of [ActionHandlers].
 *  @param layerSettings   Instance of [SecondLayerSettings].
 *  @param controllerId    The controller id associated with this instance.
 *  @param controllerSettings Instance of [ControllerSettings].
 *  @param labels          Instance of [Labels].
 *  @param theme           Instance of [Theme].
 *  @param linksSettings   Instance of [Links].
 */
internal class ConsentLayerController(
    private val appContext: Context,
    private val toggleMediator: ToggleMediator,
    private val consentManager: ConsentManager,
    private val viewHandlers: ActionHandlers,
    private var layerSettings: SecondLayerSettings,
    private val controllerId: String,
    private val controllerSettings: ControllerSettings?,
    private var labels: Labels,
    private val theme: Theme,
    private val fullscreen: Boolean,
    private val coordinator: InterLayerTabCoordinator,
    private val linksSettings: Links
) {
  /**
   * View used only to open the storage-information dialog; while it is null, a storage button
   * press from a detail entry does nothing, so the caller has to assign it for that dialog to
   * appear.
   */
  var layerView: ContentView? = null

  private val cardMapper = CardMapper()

  /**
   * Detail entries built by this factory open links through the app context and route
   * storage-information buttons back to showCookiesDialog, and from there to layerView.
   */
  private val detailsFactory = ServiceDetailsFactory(appContext::openUrl, ::showCookiesDialog)

  /**
   * Rebuilds the whole layer from layerSettings on each call and hands it to contentView, so any
   * change to the settings shows only after another call.
   */
  fun renderLayer(contentView: ContentView) {
    // One TabContent per configured tab, in the same order, so the index used for tabIndex below
    // points into this list.
    val data =
        layerSettings.tabs.map { entry ->
          val sections =
              when (val sections = entry.content) {
                is ListTabContent -> {
                  val tabSections = mutableListOf<ContentSection>()
                  sections.sections.forEach { section ->
                    val rows = mutableListOf<ContentSectionItem>()
                    // Each service becomes one row; the toggle is fetched from the mediator so
                    // that the switch shown here and the decisions read on Save share the same
                    // state.
                    section.services.forEach { second ->
                      val gridArrangement =
                          toggleMediator.getServiceToggle(second)

                      // A service in a list tab must carry single-service card content; any other
                      // content type makes this cast throw and aborts the whole render.
                      val serviceInfo =
                          (second.content as PredefinedUISingleServiceCardContent).service
                      // Custom sections, when present, fully replace the generated details; a
                      // non-null but empty list gives a row with no detail entries rather than
                      // falling back to the generated ones.
                      val accordion =
                          serviceInfo.customSections?.map { column ->
                            when (val content = column.content) {
                              is CustomSectionContent -> {
                                detailsFactory.createEntry(column)
                              }
                              is TextSectionContent -> {
                                DetailEntry(column.title, content.text)
                              }
                              is LinkSectionContent -> {
                                // Link sections show the URL itself as the link text, with the
                                // factory supplying the action that opens it.
                                val config = detailsFactory.createLinkAction(content.url)
                                DetailEntry(
                                    column.title,
                                    link = LinkAction(content.url, config))
                              }
                            }
                          }
                              ?: run {
                                // Without custom sections the details are built from the service's fields.
                                val extraEntry =
                                    serviceInfo.extraSection?.let { detailsFactory.createEntry(it) }
                                // The SHORT layout keeps at most six factory-built entries;
                                // listOfNotNull drops those that come back null, so a service with
                                // no category and no technologies shows four.
                                if (serviceInfo.detailsLayout == DetailsLayout.SHORT) {
                                  listOfNotNull(
                                      detailsFactory.descriptionEntry(serviceInfo, labels),
                                      detailsFactory.categoryEntry(serviceInfo, labels),
                                      detailsFactory.technologiesEntry(serviceInfo, labels),
                                      detailsFactory.legalBasisEntry(serviceInfo, labels),
                                      detailsFactory.retentionEntry(serviceInfo, labels),
                                      detailsFactory.storageEntry(serviceInfo, labels))
                                } else {
                                  // The full layout builds up to sixteen entries; each one below
                                  // is null and later dropped when its source value is missing or
                                  // blank.
                                  val description =
                                      detailsFactory.descriptionEntry(serviceInfo, labels)
                                  val category = detailsFactory.categoryEntry(serviceInfo, labels)
                                  val technologies =
                                      detailsFactory.technologiesEntry(serviceInfo, labels)

                                  // The data-collected entry appears only when the converted tag
                                  // list has at least one item.
                                  val dataCollected = toEntryList(serviceInfo.dataCollected)
                                  val dataCollectedEntry =
                                      if (dataCollected.isNotEmpty()) {
                                        DetailEntry(
                                            labels.service.dataCollected.title,
                                            labels.service.dataCollected.description,
                                            tags = dataCollected)
                                      } else {
                                        null
                                      }

                                  val legalBasis =
                                      detailsFactory.legalBasisEntry(serviceInfo, labels)

                                  // A hidden flag empties the purpose list, so the entry is
                                  // dropped even when purposes exist; for example, three purposes
                                  // with dataPurposesHidden set give no entry.
                                  val dataPurposes =
                                      toEntryList(
                                          if (serviceInfo.dataPurposesHidden) emptyList()
                                          else serviceInfo.dataPurposes)
                                  val dataPurposesEntry =
                                      if (dataPurposes.isNotEmpty()) {
                                        DetailEntry(
                                            labels.service.dataPurposes.title,
                                            labels.service.dataPurposes.description,
                                            tags = dataPurposes)
                                      } else {
                                        null
                                      }

                                  // Name and address come from the same optional company; a
                                  // missing company, or a null or whitespace-only name, drops only
                                  // the name entry.
                                  val processingCompany = serviceInfo.processingCompany
                                  val companyName = processingCompany?.name
                                  val processingCompanyEntry =
                                      if (!companyName.isNullOrBlank()) {
                                        DetailEntry(
                                            labels.service.processingCompany.title, companyName)
                                      } else {
                                        null
                                      }

                                  // Location is read without a null check, and a whitespace-only
                                  // value counts as missing here.
                                  val locationEntry =
                                      if (serviceInfo.location.isNotBlank()) {
                                        DetailEntry(
                                            labels.service.locationTitle, serviceInfo.location)
                                      } else {
                                        null
                                      }

                                  // The address is shown as a single tag under the address title
                                  // and description, not as the entry's text.
                                  val address = processingCompany?.address
                                  val addressEntry =
                                      if (!address.isNullOrBlank()) {
                                        DetailEntry(
                                            labels.service.processingCompany.addressTitle,
                                            labels.service.processingCompany.addressDescription,
                                            tags = listOf(address))
                                      } else {
                                        null
                                      }

                                  val retention = detailsFactory.retentionEntry(serviceInfo, labels)

                                  // Each of the four policy URLs gets its own link entry only when
                                  // that URL is neither null nor blank; a missing urls object
                                  // drops all four.
                                  val urls = serviceInfo.urls
                                  val privacyPolicyUrl = urls?.privacyPolicy
                                  val privacyPolicyEntry =
                                      if (!privacyPolicyUrl.isNullOrBlank()) {
                                        DetailEntry(
                                            labels.service.urls.privacyPolicy,
                                            link =
                                                LinkAction(
                                                    privacyPolicyUrl,
                                                    detailsFactory.createLinkAction(
                                                        privacyPolicyUrl)))
                                      } else {
                                        null
                                      }

                                  val cookiePolicyUrl = urls?.cookiePolicy
                                  val cookiePolicyEntry =
                                      if (!cookiePolicyUrl.isNullOrBlank()) {
                                        DetailEntry(
                                            labels.service.urls.cookiePolicy,
                                            link =
                                                LinkAction(
                                                    cookiePolicyUrl,
                                                    detailsFactory.createLinkAction(
                                                        cookiePolicyUrl)))
                                      } else {
                                        null
                                      }

                                  val optOutUrl = urls?.optOut
                                  val optOutEntry =
                                      if (!optOutUrl.isNullOrBlank()) {
                                        DetailEntry(
                                            labels.service.urls.optOut,
                                            link =
                                                LinkAction(
                                                    optOutUrl,
                                                    detailsFactory.createLinkAction(optOutUrl)))
                                      } else {
                                        null
                                      }

                                  val imprintUrl = urls?.imprint
                                  val imprintEntry =
                                      if (!imprintUrl.isNullOrBlank()) {
                                        DetailEntry(
                                            labels.service.urls.imprint,
                                            link =
                                                LinkAction(
                                                    imprintUrl,
                                                    detailsFactory.createLinkAction(imprintUrl)))
                                      } else {
                                        null
                                      }

                                  // The order of this list is the display order, with the extra
                                  // entry and the storage entry placed last.
                                  listOfNotNull(
                                      description,
                                      category,
                                      technologies,
                                      dataCollectedEntry,
                                      legalBasis,
                                      dataPurposesEntry,
                                      processingCompanyEntry,
                                      locationEntry,
                                      addressEntry,
                                      retention,
                                      privacyPolicyEntry,
                                      cookiePolicyEntry,
                                      optOutEntry,
                                      imprintEntry,
                                      extraEntry,
                                      detailsFactory.storageEntry(serviceInfo, labels))
                                }
                              }

                      // Rows without a main switch get no service toggle, although the toggle was
                      // already requested from the mediator above.
                      val css =
                          second.mainSwitch?.let { ToggleEntry(it, gridArrangement) }

                      // One toggle per purpose switch, keyed by service id and switch, so the same
                      // switch in two services keeps separate state.
                      val buttons =
                          second.switches?.map { buttonAction ->
                            val buttonGrid =
                                toggleMediator.getPurposeToggle(second.id, buttonAction)
                            ToggleEntry(buttonAction, buttonGrid)
                          }

                      // The row is appended in service order; the trailing comma only ends the
                      // argument list.
                      rows +=
                          ContentSectionItem(
                              second.id,
                              second.name,
                              second.description,
                              css,
                              accordion,
                              buttons,
                          )
                    }

                    // Computed once per section after its rows, so the copy block sits below the
                    // last service.
                    val sectionCopyInfo = createCopyInfo(section)

                    tabSections +=
                        ContentSection(
                            heading = section.heading,
                            content = rows,
                            extraContentToAppendAtBottom = sectionCopyInfo,
                        )
                  }

                  TabContent(navigationHeading = entry.title, sections = tabSections)
                }
                is CardsTabContent -> {
                  val cardsSections = mutableListOf<ContentSection>()
                  sections.sections.forEach { section ->
                    val cards = mutableListOf<ContentSectionItem>()
                    // Card tabs request the service toggle here as well and pass the mediator on,
                    // so purpose toggles inside cards share its state.
                    section.services.forEach { second ->
                      val gridArrangement =
                          toggleMediator.getServiceToggle(second)

                      // createCard is resolved with cardMapper as receiver, which is why the call
                      // is wrapped in with.
                      val card =
                          with(cardMapper) {
                            createCard(
                                second,
                                gridArrangement,
                                toggleMediator,
                            )
                          }
                      cards += card
                    }

                    val sectionCopyInfo = createCopyInfo(section)

                    cardsSections +=
                        ContentSection(
                            heading = section.heading,
                            content = cards,
                            extraContentToAppendAtBottom = sectionCopyInfo,
                        )
                  }

                  TabContent(
                      navigationHeading = entry.title,
                      sections = cardsSections,
                  )
                }
              }

          return@map sections
        }

    // The tab opened first falls back to 0 when there are no controller settings or they give no
    // index.
    val box =
        LayerContent(tabIndex = controllerSettings?.initialTabIndex ?: 0, data = data)
    // Footer and header are both handed this controller instance along with their settings.
    val footer =
        FooterContent(layerSettings.footer, linksSettings, this)
    val header =
        HeaderContent(
            layerSettings.header, fullscreen, labels.header, theme, this)

    // Content, footer and header go to the view together; the render call takes all three at once.
    contentView.render(box, footer, header)

    // Called only after every toggle for this render has been requested and the view has its
    // content.
    toggleMediator.onLayerRendered()
  }

  /** Creates [ControllerIdContent] if applicable and returns it or returns `null` if not applicable. */
  private fun createCopyInfo(section: ServiceSection): ControllerIdContent? {
    // Sections without controller-id info get no copy block, and the caller stores null as the
    // extra bottom content.
    val copyId = section.controllerIdInfo ?: return null
    // The copy label may be null, in which case the fallback text below is used for the button.
    val copyButtonText = labels.controllerId.copyLabel
    val copyButtonCustomText = ""

    // The section's label and value are what the user sees, while the copy action uses
    // onCopyControllerId.
    return ControllerIdContent(
        prefixText = copyId.label,
        linkText = copyId.value,
        buttonText = copyButtonText ?: copyButtonCustomText,
        onCopyControllerId = ::onCopyControllerId,
    )
  }

  /**
   * Entry point passed to the details factory; it forwards to layerView only when one is set.
   */
  private fun showCookiesDialog(storageInformation: PredefinedUIStorageInformationButtonInfo) {
    layerView?.showCookiesDialog(storageInformation)
  }

  /**
   * Copies the controllerId given to this controller, not the value shown in a section, using it
   * as both clip label and text.
   */
  private fun onCopyControllerId() {
    // The safe cast plus elvis returns silently when the system service is missing or not a
    // ClipboardManager, so a copy press never throws here.
    val clipboard =
        appContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText(controllerId, controllerId))
  }

  /**
   * Every button except ReadMore ends the layer by passing the consent manager's result, converted
   * with toResult, to the coordinator; each call names the second layer as its source.
   */
  fun handleButtonAction(type: ButtonType) {
    when (type) {
      ButtonType.RejectAll ->
          coordinator.finish(consentManager.denyAll(LayerType.SECOND_LAYER).toResult())
      ButtonType.AcceptAll ->
          coordinator.finish(consentManager.acceptAll(LayerType.SECOND_LAYER).toResult())
      // Save stores whatever the mediator's toggles hold when pressed, including changes made in
      // both list and card tabs.
      ButtonType.Save ->
          coordinator.finish(
              consentManager
                  .saveDecisions(LayerType.SECOND_LAYER, toggleMediator.userDecisions())
                  .toResult())
      // ReadMore neither changes consent nor finishes, so the layer stays open.
      ButtonType.ReadMore -> {}
      // Closing records a decision as well: accept-all when expandedByDefault is true, deny-all
      // otherwise.
      ButtonType.Close ->
          coordinator.finish(
              (if (expandedByDefault) {
                    consentManager.acceptAll(LayerType.SECOND_LAYER)
                  } else {
                    consentManager.denyAll(LayerType.SECOND_LAYER)
                  })
                  .toResult())
    }
  }

  /**
   * Read only from handleButtonAction, after construction has finished, so its place below the
   * method does not matter; controller settings win over the header's setting when they give a
   * value.
   */
  private var expandedByDefault =
      controllerSettings?.expandedByDefault ?: layerSettings.header.expandedByDefault

  companion object
}
