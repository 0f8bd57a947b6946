/*
 * Maps appearance strings from metadata to a fixed set of render kinds, each with its own numeric
 * code.
 */
package at.torvaria.baselibrary.dao.model

object RenderTypeDescription {
    enum class Appearance(val value: String, val code: Int) {
        KEY_VALUE_LINK("key_val_link", 0),
        KEY_VALUE_TEXT("key_val_text", 1),
        KEY_VALUE_MAIL("key_val_mail", 2),
        KEY_VALUE_TEL("key_val_tel", 3),
        FORMATTED_TEXT_BOX_CONTENT_BY_RESOURCE(
            "formatted_text_box_content_by_resouce",
            4
        ),
        YOUTUBE_EMBED("youtube_embed", 5);

        companion object {
            /**
             * Scans the entries linearly and compares exact, case-sensitive strings, e.g.
             * "key_val_text" gives KEY_VALUE_TEXT but "KEY_VAL_TEXT" gives null.
             */
            fun valueOfByKey(value: String): Appearance? {
                for (oneType in values()) {
                    if (oneType.value == value) {
                        return oneType
                    }
                }
                return null
            }
        }
    }
}
