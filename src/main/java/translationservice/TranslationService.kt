/*
 * Names legal.LegalBasisHolder as TranslationService; values are the same class.
 */
package translationservice

typealias TranslationService = legal.LegalBasisHolder
