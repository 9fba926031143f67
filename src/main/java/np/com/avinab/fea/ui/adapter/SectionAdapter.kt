/*
 * Supplies one list row per Material, showing its name and two buttons whose clicks go to the
 * SectionListener along with that row's Material. The list owner therefore decides what each
 * button does. The inflater lives in the companion object, so every constructor call replaces it
 * and all instances share the one set last.
 */
package np.com.avinab.fea.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.TableLayout
import android.widget.TextView
import np.com.softwel.swtruss2d.R
import app.model.material.Material

internal class SectionAdapter(
    private val context: Context,
    private var sections: ArrayList<Material>,
    private var listener: SectionListener
) : BaseAdapter() {

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    companion object {
        lateinit private var inflater: LayoutInflater
    }

    fun getSections(): ArrayList<Material> {
        return sections
    }

    fun getListener(): SectionListener {
        return listener
    }

    override fun getItem(position: Int): Material {
        return sections[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so an item's id changes when items before it are removed or
        // reordered.
        return position.toLong()
    }

    /**
     * Reads the live list size, so items added through the list from getSections count here at
     * once.
     */
    override fun getCount(): Int {
        return sections.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var view: View? = convertView

        // A recycled row is reused as is; only a new row is inflated, with a null parent, so no
        // parent layout params apply.
        if (view == null) {
            view = inflater.inflate(R.layout.row_item_section, null)
        }

        val container = view!!.findViewById<View>(R.id.sectionContainer) as TableLayout
        val name = view.findViewById<View>(R.id.sectionName) as TextView
        val clear = view.findViewById<View>(R.id.sectionPrimaryButton) as ImageButton
        val edit = view.findViewById<View>(R.id.sectionSecondaryButton) as ImageButton

        name.text = sections[position].name
        // Reset on every bind so a reused row always starts transparent.
        container.setBackgroundColor(Color.TRANSPARENT)
        // The Material is looked up when the button is clicked, not when the row is bound, so
        // after item 0 is removed, row 0's button acts on the former item 1.
        clear.setOnClickListener { listener.onSectionPrimaryAction(sections[position]) }
        edit.setOnClickListener { listener.onSectionSecondaryAction(sections[position]) }

        return view
    }

    interface SectionListener {
        fun onSectionPrimaryAction(item: Material)
        fun onSectionSecondaryAction(item: Material)
    }
}
