/*
 * Holds a picker request: an optional title, the kind of content and whether several items may be
 * chosen. The defaults ask for one file with an empty extension list.
 */
package net.selnelix.shared

object ContentPicker {
    data class Options(
        val title: String? = null,
        val contentType: ContentType = ContentType.File(),
        val multiple: Boolean = false,
    )

    sealed class ContentType {
        data object Image: ContentType()
        data object ImageAndVideo: ContentType()
        data class File(val extensions: List<String> = emptyList()): ContentType()
    }
}
