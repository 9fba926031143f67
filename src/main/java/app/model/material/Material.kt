/*
 * Base for materials that carry a name and physical constants; subclasses supply section values,
 * and the companion holds one shared default section.
 */
package app.model.material

abstract class Material(val uuid: String, val name: String, val elasticModulus: Double, val unitWeight: Double, val thermalCoeff: Double) {
    /**
     * Long names are cut to 8 characters: "ConcreteM30" becomes "Concret~".
     */
    fun shortName(): String = if (name.length > 8) name.substring(0, 7).plus("~") else name
    abstract val inertia: Double
    abstract val label: String
    abstract val area: Double
    abstract val kind: SectionShape

    companion object {
        private val defaultInstance: CustomSection = CustomSection("0", "DEFAULT", 2E+11, 0.0001, 0.05, 0.0, 0.0)
        fun getDefault() = defaultInstance
    }
}
