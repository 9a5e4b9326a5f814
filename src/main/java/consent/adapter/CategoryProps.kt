/*
 * Groups a category with its checked state and the props of its services.
 */
package consent.adapter

import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory

data class CategoryProps(
    val category: UsercentricsCategory,
    val checked: Boolean,
    val services: List<ServiceProps>
)
