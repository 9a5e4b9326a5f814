package settings

/** A tab of category cards. */
internal typealias CardsTabContent = seltenia.CardUISectionList

/** A tab of service cards with their details. */
typealias ListTabContent = seltenia.CardList
