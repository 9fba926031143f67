/*
 * Adapter for a ListView-style list of names using the section row layout. setSelectedPosition
 * chooses the one highlighted row and refreshes the list; getView rebuilds each row from items on
 * every call. A press on a row's primary button reports that row's name through
 * OnItemClickListener, not its position.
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

/**
 * Lists names in the section row layout, with the row at the selected position highlighted; the
 * row's delete button reports the name to the listener. The edit button is not used here.
 */
class SelectableListAdapter(
    context: Context?,
    val items: ArrayList<String>,
    private val listener: OnItemClickListener
) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)
    /**
     * -1, or any position outside the list, highlights no row.
     */
    private var selectedPosition = -1

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Rebinds every row, so the old highlight clears and the new one shows.
        notifyDataSetChanged()
    }

    /**
     * -1 when the name is absent; with duplicate names, the first match.
     */
    fun positionOf(name: String): Int = items.indexOf(name)

    override fun getItem(position: Int): String = items[position]

    /**
     * Ids are positions, so they are not stable when items change.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = items.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Rows are recycled, so every view below is set again on each call; otherwise a reused row
        // would keep another item's name, highlight or click target.
        val view = convertView ?: inflater.inflate(R.layout.row_item_section, parent, false)
        val container = view.findViewById<TableLayout>(R.id.sectionContainer)
        val name = view.findViewById<TextView>(R.id.sectionName)
        val delete = view.findViewById<ImageButton>(R.id.sectionPrimaryButton)
        view.findViewById<ImageButton>(R.id.sectionSecondaryButton).visibility = View.GONE

        name.text = items[position]
        container.setBackgroundColor(if (position == selectedPosition) Color.LTGRAY else Color.TRANSPARENT)
        // The listener gets the name read from items at click time.
        delete.setOnClickListener { listener.onItemClick(items[position]) }
        return view
    }

    interface OnItemClickListener {
        fun onItemClick(projectName: String)
    }
}
