package app.model.material

/**
 * Shape of a section. The key is stored in the sections table and is also the text that
 * R.array.section_shape shows, in the order rectangle, circle, custom.
 */
enum class SectionShape(val key: String) {
    RECT("Rectangle"),
    CIRCLE("Circle"),
    CUSTOM("Custom");

    companion object lookup {
        /** Null when no shape has this key. */
        fun fromKey(key: String): SectionShape? = values().firstOrNull { it.key == key }
    }
}
