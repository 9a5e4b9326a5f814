package legal

import model.LinkModel

/** The legal links (privacy policy, imprint) shown in the second layer's footer. */
class Links(@JvmField val links: List<LinkModel>)
