/*
 * Creates or edits one cross-section entry in AppHelper.settings.annotations through an
 * AlertDialog hosted in a DialogFragment. The factory sets sectionKey (null for a new section) and
 * the callback. onCreateDialog then builds the form and fills it from the matching section or from
 * Material.getDefault(). It also wires the shape spinner so that only one of the three geometry
 * tables is shown. Pressing the positive button runs saveSectionToDatabase, which checks the name,
 * rebuilds the section from the fields and the spinner choice, stores it, calls onSectionAdded and
 * saves the project. Only sectionKey is carried across recreation, through onSaveInstanceState.
 */
package np.com.avinab.fea.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.colors.AppHelper
import np.com.softwel.swtruss2d.R
import app.beam.load.ProjectStorage
import app.model.material.CircleSection
import app.model.material.CustomSection
import app.model.material.Material
import app.model.material.RectSection
import app.model.material.SectionShape
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import np.com.avinab.fea.ui.UnitSettings.INSTANCE as UnitSettings
import java.util.UUID

class SectionDialog : DialogFragment() {
    /**
     * Inflated in onCreateDialog; the save method and the three show methods all read views from
     * it, so they can only run after the dialog has been built.
     */
    lateinit var ui: View
    /**
     * Null means a new section is being added; otherwise it is the uuid of the section being
     * edited, used both to find it and to keep its identity when it is saved.
     */
    var sectionKey: String? = null
    /**
     * Called after a successful save with the stored section; by default it does nothing.
     */
    var onSectionAdded: (Material) -> Unit = { }

    /**
     * Runs from the positive button's own click listener, so an early return leaves the dialog
     * open for the user to correct the input; only a completed save dismisses it.
     */
    fun saveSectionToDatabase(dlg: AlertDialog) {
        val name = ui.findViewById<TextInputEditText>(R.id.txtName).text.toString()
        // isBlank rejects both "" and "   ".
        if (name.isBlank()) {
            Toast.makeText(context!!, R.string.name_empty, Toast.LENGTH_SHORT).show()
            return
        }
        // Only this check trims, so " DEFAULT " is rejected here, while the duplicate check below
        // compares the raw text.
        if (name.trim() == "DEFAULT")
            Toast.makeText(
                context!!,
                R.string.name_default, Toast.LENGTH_SHORT
            ).show()
        else {
            // The name-clash test skips the section being edited. Editing uuid X named Beam passes
            // if X is the only Beam, but fails if a section Y is also named Beam. For a new
            // section sectionKey is null, so every entry with that name counts.
            val temp = AppHelper.settings.annotations.filter { it.name == name && it.uuid != sectionKey }
            if (temp.isNotEmpty()) {
                Toast.makeText(context!!, R.string.name_exists, Toast.LENGTH_SHORT).show()
            } else {
                // Every field is parsed whatever the shape; values the chosen shape does not take
                // are simply not passed on. Each value goes through the UnitSettings conversion
                // for its quantity.
                val modulus = UnitSettings.modulusFromBase(
                    AppHelper.parseLocalDouble(
                        ui.findViewById<TextInputEditText>(R.id.txtE).text.toString()
                    )
                )

                val inertia = UnitSettings.inertiaFromBase(
                    AppHelper.parseLocalDouble(
                        ui.findViewById<TextInputEditText>(R.id.txtI).text.toString()
                    )
                )
                val area = UnitSettings.areaFromBase(
                    AppHelper.parseLocalDouble(
                        ui.findViewById<TextInputEditText>(R.id.txtA).text.toString()
                    )
                )
                val uw = UnitSettings.unitWeightFromBase(
                    AppHelper.parseLocalDouble(
                        ui.findViewById<TextInputEditText>(R.id.txtUnitWt).text.toString()
                    )
                )
                // The thermal coefficient gets no unit conversion, matching onCreateDialog, which
                // shows it unscaled.
                val ratio = AppHelper.parseLocalDouble(
                    ui.findViewById<TextInputEditText>(R.id.txtThermalCoefficient).text.toString()
                )
                val w = UnitSettings.lengthFromBase(
                    AppHelper.parseLocalDouble(
                        ui.findViewById<TextInputEditText>(R.id.txtWidth).text.toString()
                    )
                )
                val d = UnitSettings.lengthFromBase(
                    AppHelper.parseLocalDouble(
                        ui.findViewById<TextInputEditText>(R.id.txtDepth).text.toString()
                    )
                )
                val r = UnitSettings.lengthFromBase(
                    AppHelper.parseLocalDouble(
                        ui.findViewById<TextInputEditText>(R.id.txtDiameter).text.toString()
                    )
                )
                val uuid = sectionKey
                if (uuid == null) {
                    val spinner = ui.findViewById<Spinner>(R.id.spnShape)
                    // The shape is picked by comparing the spinner's visible text with the shape
                    // strings, so those strings must match entries of R.array.section_shape.
                    val selectedText: String = spinner.selectedItem.toString()
                    // A new section gets a newly generated uuid
                    when (selectedText) {
                        getString(R.string.shape_rect) -> {
                            AppHelper.settings.annotations += RectSection(
                                UUID.randomUUID().toString(), name, w, d, modulus, uw, ratio
                            )
                        }

                        getString(R.string.shape_circle) -> {
                            AppHelper.settings.annotations += CircleSection(
                                UUID.randomUUID().toString(), name, r, modulus, uw, ratio
                            )
                        }

                        getString(R.string.shape_custom) -> {
                            AppHelper.settings.annotations += CustomSection(
                                UUID.randomUUID().toString(), name, modulus, inertia, area, uw, ratio
                            )
                        }
                    }
                } else {
                    // Editing removes the old entry and appends a new object with the same uuid,
                    // so the type can change with the spinner and the section moves to the end:
                    // editing B in [A, B, C] gives [A, C, B'].
                    AppHelper.settings.annotations.removeAll(AppHelper.settings.annotations.filter { it.uuid == uuid })
                    val spinner = ui.findViewById<Spinner>(R.id.spnShape)
                    val selectedText: String = spinner.selectedItem.toString()
                    when (selectedText) {
                        getString(R.string.shape_rect) -> {
                            AppHelper.settings.annotations += RectSection(
                                uuid,
                                name, w, d, modulus, uw, ratio
                            )
                        }

                        getString(R.string.shape_circle) -> {
                            AppHelper.settings.annotations += CircleSection(
                                uuid,
                                name, r, modulus, uw, ratio
                            )
                        }

                        getString(R.string.shape_custom) -> {
                            AppHelper.settings.annotations += CustomSection(
                                uuid, name, modulus, inertia,
                                area, uw, ratio
                            )
                        }
                    }
                }
                // The section just appended sits last in the list, so last() hands the stored
                // section to the callback. The project is saved before the dialog closes.
                onSectionAdded(AppHelper.settings.annotations.last())
                ProjectStorage.saveProject()
                dlg.dismiss()
            }
        }
    }

    /**
     * Each show method makes exactly one of the three geometry tables VISIBLE and sets the other
     * two to GONE, so the form only shows the fields the chosen shape uses.
     */
    fun showCircleLayout() {
        ui.findViewById<TableLayout>(R.id.layoutCircle).visibility = View.VISIBLE
        ui.findViewById<TableLayout>(R.id.layoutRect).visibility = View.GONE
        ui.findViewById<TableLayout>(R.id.layoutCustom).visibility = View.GONE
    }

    fun showCustomLayout() {
        ui.findViewById<TableLayout>(R.id.layoutCircle).visibility = View.GONE
        ui.findViewById<TableLayout>(R.id.layoutRect).visibility = View.GONE
        ui.findViewById<TableLayout>(R.id.layoutCustom).visibility = View.VISIBLE
    }

    fun showRectLayout() {
        ui.findViewById<TableLayout>(R.id.layoutCircle).visibility = View.GONE
        ui.findViewById<TableLayout>(R.id.layoutRect).visibility = View.VISIBLE
        ui.findViewById<TableLayout>(R.id.layoutCustom).visibility = View.GONE
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A dialog recreated by the system (rotation) gets the edited section's uuid back from the
        // saved state, so saving still edits that section.
        if (savedInstanceState != null) sectionKey = savedInstanceState.getString("sectionKey")
        // The title and the positive button text both depend on whether sectionKey is set.
        val b = AlertDialog.Builder(context!!)
        if (sectionKey == null)
            b.setTitle(R.string.title_new_section)
        else
            b.setTitle(R.string.title_edit_section)
        // Inflated with a null parent because the AlertDialog attaches it through setView below.
        ui = activity!!.layoutInflater.inflate(
            R.layout.dialog_section, null, false
        )
        // The adapter items come from the same string array the listener indexes, so position i
        // maps to the shape key of that array entry.
        ui.findViewById<Spinner>(R.id.spnShape).adapter =
            ArrayAdapter(
                context!!,
                android.R.layout.simple_spinner_dropdown_item,
                resources.getStringArray(R.array.section_shape)
            )
        ui.findViewById<Spinner>(R.id.spnShape).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override
                        fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    i: Int,
                    l: Long
                ) {
                    // A key that maps to no listed shape falls into the empty branch and leaves
                    // the current layout as it is.
                    when (SectionShape.lookup.fromKey(resources.getStringArray(R.array.section_shape)[i])) {
                        SectionShape.CIRCLE -> {
                            showCircleLayout()
                        }

                        SectionShape.RECT -> {
                            showRectLayout()
                        }

                        SectionShape.CUSTOM -> {
                            showCustomLayout()
                        }

                        else -> {

                        }
                    }
                }

                override
                        fun onNothingSelected(adapterView: AdapterView<*>?) {

                }
            }
        // The hints include the current unit labels, so values are entered in the units shown.
        ui.findViewById<TextInputLayout>(R.id.txtUnitWtLayout).hint =
            context!!.getString(R.string.unit_weight_hint, UnitSettings.unitWeightUnit)
        ui.findViewById<TextInputLayout>(R.id.txtELayout).hint =
            context!!.getString(R.string.modulus_hint, UnitSettings.modulusUnit)
        ui.findViewById<TextInputLayout>(R.id.txtDiameterLayout).hint =
            context!!.getString(R.string.diameter_hint, UnitSettings.lengthUnit)
        ui.findViewById<TextInputLayout>(R.id.txtWidthLayout).hint =
            context!!.getString(R.string.width_hint, UnitSettings.lengthUnit)
        ui.findViewById<TextInputLayout>(R.id.txtDepthLayout).hint =
            context!!.getString(R.string.depth_hint, UnitSettings.lengthUnit)
        ui.findViewById<TextInputLayout>(R.id.txtILayout).hint =
            context!!.getString(R.string.inertia_hint, UnitSettings.inertiaUnit)
        ui.findViewById<TextInputLayout>(R.id.txtALayout).hint =
            context!!.getString(R.string.area_hint, UnitSettings.areaUnit)
        // For a new section, or a key no longer in the list, the default material fills the
        // fields.
        val sec = AppHelper.settings.annotations.firstOrNull { it.uuid == sectionKey } ?: Material.getDefault()
        ui.findViewById<TextInputEditText>(R.id.txtName).setText(sec.name)
        // Stored values are shown through the UnitSettings scale functions; the thermal
        // coefficient is shown as stored.
        ui.findViewById<TextInputEditText>(R.id.txtE).setText((UnitSettings.modulusScale(sec.elasticModulus)).toString())
        ui.findViewById<TextInputEditText>(R.id.txtI).setText((UnitSettings.inertiaScale(sec.inertia)).toString())
        ui.findViewById<TextInputEditText>(R.id.txtA).setText((UnitSettings.areaScale(sec.area)).toString())
        ui.findViewById<TextInputEditText>(R.id.txtUnitWt).setText((UnitSettings.unitWeightScale(sec.unitWeight)).toString())
        ui.findViewById<TextInputEditText>(R.id.txtThermalCoefficient).setText((sec.thermalCoeff).toString())
        // Spinner positions 0, 1 and 2 are expected to be rect, circle and custom in
        // R.array.section_shape. A CircleSection, for example, selects 1, and the listener
        // resolves array entry 1 to the circle layout. Any type other than the two geometric ones
        // opens as custom.
        when (sec) {
            is RectSection -> {
                ui.findViewById<TextInputEditText>(R.id.txtWidth)
                    .setText((UnitSettings.lengthScale(sec.width)).toString())
                ui.findViewById<TextInputEditText>(R.id.txtDepth)
                    .setText((UnitSettings.lengthScale(sec.height)).toString())
                showRectLayout()
                ui.findViewById<Spinner>(R.id.spnShape).setSelection(0)
            }

            is CircleSection -> {
                ui.findViewById<TextInputEditText>(R.id.txtDiameter)
                    .setText((UnitSettings.lengthScale(sec.diameter)).toString())
                showCircleLayout()
                ui.findViewById<Spinner>(R.id.spnShape).setSelection(1)
            }

            else -> {
                ui.findViewById<Spinner>(R.id.spnShape).setSelection(2)
                showCustomLayout()
            }
        }
        // Bind the calculator buttons to their input fields
        run {
            // Each calculator button is tied to the field it fills. The casts require the dialog
            // to be hosted by an AppCompatActivity.
            AppHelper.bindValueButton(
                activity as AppCompatActivity,
                ui.findViewById(R.id.btnCalcA),
                ui.findViewById(R.id.txtA)
            )
            AppHelper.bindValueButton(
                activity as AppCompatActivity,
                ui.findViewById(R.id.btnCalcI),
                ui.findViewById(R.id.txtI)
            )
            AppHelper.bindValueButton(
                activity as AppCompatActivity,
                ui.findViewById(R.id.btnCalcE),
                ui.findViewById(R.id.txtE)
            )
            AppHelper.bindValueButton(
                activity as AppCompatActivity,
                ui.findViewById(R.id.btnCalcUnitWt),
                ui.findViewById(R.id.txtUnitWt)
            )
            AppHelper.bindValueButton(
                activity as AppCompatActivity,
                ui.findViewById(R.id.btnCalcAlpha),
                ui.findViewById(R.id.txtThermalCoefficient)
            )
            // Geometry-specific buttons
            AppHelper.bindValueButton(activity as AppCompatActivity, ui.findViewById(R.id.btnCalcWidth), ui.findViewById(R.id.txtWidth))
            AppHelper.bindValueButton(activity as AppCompatActivity, ui.findViewById(R.id.btnCalcDepth), ui.findViewById(R.id.txtDepth))
            AppHelper.bindValueButton(activity as AppCompatActivity, ui.findViewById(R.id.btnCalculateDiameter), ui.findViewById(R.id.txtDiameter))
        }
        b.setView(ui)
        if (sectionKey == null)
            // The buttons get null listeners here, and the real ones are attached in the show
            // listener. A builder listener makes AlertDialog dismiss on every click, which would
            // close the dialog even when the checks fail.
            b.setPositiveButton(R.string.positive_add, null)
        else
            b.setPositiveButton(R.string.positive_save, null)
        b.setNegativeButton(R.string.negative_cancel, null)
        val dailog = b.create()
        // getButton returns the buttons only once the dialog is shown, which is why the listeners
        // are attached here.
        dailog.setOnShowListener {
            val positiveButton: Button = dailog.getButton(AlertDialog.BUTTON_POSITIVE)
            val negativeButton: Button = dailog.getButton(AlertDialog.BUTTON_NEGATIVE)
            negativeButton.setOnClickListener { dailog.dismiss() }
            positiveButton.setOnClickListener { saveSectionToDatabase(dailog) }
        }
        // Tapping outside cannot close the form and lose the entered values; only Cancel or a
        // successful save closes it.
        dailog.setCanceledOnTouchOutside(false)
        return dailog
    }

    /**
     * Pairs with the restore at the start of onCreateDialog, so the "sectionKey" string must match
     * there.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("sectionKey", sectionKey)
    }

    /**
     * createFor stores only the uuid. The section is found again in AppHelper.settings.annotations
     * when the dialog is built.
     */
    companion object Factory {
        /**
         * Builds the dialog for a new section: sectionKey stays null, so saving generates a fresh
         * uuid.
         */
        fun create(onSectionAdded: (Material) -> Unit): SectionDialog {
            return SectionDialog().apply {
                this.onSectionAdded = onSectionAdded
            }
        }

        /**
         * Builds the dialog for an existing section; saving replaces the entry with that uuid.
         */
        fun createFor(section: Material, onSectionAdded: (Material) -> Unit): SectionDialog {
            return SectionDialog().apply {
                this.sectionKey = section.uuid
                this.onSectionAdded = onSectionAdded
            }
        }
    }
}
