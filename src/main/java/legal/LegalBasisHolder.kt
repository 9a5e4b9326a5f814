package legal

import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import usecase.UseCase

/**
 * The translation service.
 */
class LegalBasisHolder(@JvmField val useCase: UseCase) {

    /**
     * The translations loaded last, which the layer builder reads.
     */
    var legalBasis: LegalBasisLocalization? = null

    fun loadTranslations(language: String): LegalBasisLocalization =
        (useCase.execute(listOf(language)) as LegalBasisLocalization).also { legalBasis = it }
}
