package initialvalues

/** Decides the variant and the consents a first initialisation starts with. */
interface InitialValuesStrategy
