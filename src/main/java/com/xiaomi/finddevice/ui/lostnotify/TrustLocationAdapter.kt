/*
 * Shows trust locations as a list of location rows followed by exactly one footer row.
 * updateLocations sorts a key-to-location map, diffs it against the current list with DiffUtil,
 * swaps the backing list and dispatches the changes. putLocation adds or replaces one entry and
 * then takes the same path. Row holders bind an image, a name and the first address, and pass
 * clicks to the optional listener. Remove clicks are routed by whether the key starts with
 * "temp_", and the footer's divider shows only while at least one location exists.
 */
package com.xiaomi.finddevice.ui.lostnotify

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import network.NetworkUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.xiaomi.finddevice.Application
import com.xiaomi.finddevice.R
import com.xiaomi.finddevice.protocol.TrustLocationInfo

class TrustLocationAdapter(private val context: Context, var fid: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_DEVICE = 0
        const val TYPE_FOOTER = 1
    }

    /**
     * Backing list in display order. It is only reassigned inside updateLocations, and the diff
     * callback reads its old contents there.
     */
    private var locations: MutableList<Pair<String, TrustLocationInfo>> = mutableListOf()

    // 已保存位置按 key 升序排序，临时位置始终在最后
    class TempKeyLastComparator : Comparator<Map.Entry<String, TrustLocationInfo>> {
        override fun compare(
            o1: Map.Entry<String, TrustLocationInfo>,
            o2: Map.Entry<String, TrustLocationInfo>
        ): Int {
            // Keys without the "temp_" prefix must parse as Long, or toLong throws
            // NumberFormatException. For example, "42" becomes 42 and "temp_3" becomes
            // Long.MAX_VALUE, so temporary keys sort after saved ones.
            val key1 = if (o1.key.startsWith("temp_")) Long.MAX_VALUE else o1.key.toLong()
            val key2 = if (o2.key.startsWith("temp_")) Long.MAX_VALUE else o2.key.toLong()
            return compareValues(key1, key2)
        }
    }

    // 临时位置之间按 "temp_" 之后的数字排序
    class FallbackKeyComparator(
        private val comparator: Comparator<Map.Entry<String, TrustLocationInfo>>
    ) : Comparator<Map.Entry<String, TrustLocationInfo>> {
        override fun compare(
            o1: Map.Entry<String, TrustLocationInfo>,
            o2: Map.Entry<String, TrustLocationInfo>
        ): Int {
            // The suffix comparison runs only when the wrapped comparator ties. For example,
            // "temp_2" against "temp_10" compares 2 with 10, so the order is numeric rather than
            // lexical. A suffix that does not parse becomes Long.MAX_VALUE and lands after the
            // numeric suffixes. A tie between two non-temp keys yields 0L on both sides.
            return comparator.compare(o1, o2).takeIf { it != 0 } ?: let {
                val k1 = if (o1.key.startsWith("temp_"))
                    o1.key.removePrefix("temp_").toLongOrNull() ?: Long.MAX_VALUE else 0L
                val k2 = if (o2.key.startsWith("temp_"))
                    o2.key.removePrefix("temp_").toLongOrNull() ?: Long.MAX_VALUE else 0L
                compareValues(k1, k2)
            }
        }
    }

    /**
     * itemCount is always locations.size + 1, so the last position is the footer. With no
     * locations, position 0 is the footer.
     */
    override fun getItemViewType(position: Int) =
        if (position == itemCount - 1) TYPE_FOOTER else TYPE_DEVICE

    override fun getItemCount() = locations.size + 1

    fun putLocation(key: String, location: TrustLocationInfo) {
        // Rebuilds a map from the current pairs and sets the key. An existing key keeps its
        // identity, so the diff reports a content change rather than a removal and an insert.
        updateLocations(locations.toList().toMap().toMutableMap().also {
            it[key] = location
        })
    }

    fun updateLocations(newLocations: Map<String, TrustLocationInfo>) {
        val newList = newLocations.entries
            .sortedWith(FallbackKeyComparator(TempKeyLastComparator()))
            .map { Pair(it.key, it.value) }

        val callback = object : DiffUtil.Callback() {
            override fun getOldListSize() = locations.size

            override fun getNewListSize() = newList.size

            // Rows are identified by key alone, which lets an edited location animate as a change
            // in place.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return locations[oldItemPosition].first == newList[newItemPosition].first
            }

            override fun areContentsTheSame(
                oldItemPosition: Int,
                newItemPosition: Int
            ): Boolean {
                val old = locations[oldItemPosition]
                val new = newList[newItemPosition]
                // Only the name, the image URL and gpsInfos count as content. A change to any
                // other field of TrustLocationInfo does not rebind the row.
                return old.second.locationName == new.second.locationName &&
                        old.second.imgInfo?.objectUrl == new.second.imgInfo?.objectUrl &&
                        old.second.gpsInfos == new.second.gpsInfos
            }
        }

        // The diff must be calculated before the clear, because the callback reads the old list
        // through locations.
        val diffResult = DiffUtil.calculateDiff(callback)
        locations.clear()
        locations.addAll(newList)
        // Diff positions map directly onto adapter positions because the footer always comes after
        // every location row.
        diffResult.dispatchUpdatesTo(this)
        // The footer is rebound because its divider depends on whether the list is empty, and the
        // diff only touches location rows.
        notifyItemChanged(itemCount - 1)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DeviceViewHolder -> {
                // Only non-last positions create DeviceViewHolder, so position is always below
                // locations.size here.
                val (k, v) = locations[position]
                holder.bind(
                    v,
                    k,
                    position == 0,
                    locations.size != 0,
                    position == locations.size - 1
                )
            }
            is FooterViewHolder -> {
                holder.bindVisible(locations.isNotEmpty())
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DEVICE -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_device_trust_list_device,
                    parent,
                    false
                )
                DeviceViewHolder(itemView)
            }
            TYPE_FOOTER -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_device_trust_list_footer,
                    parent,
                    false
                )
                FooterViewHolder(itemView)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val locationText: TextView =
            itemView.findViewById(R.id.locationTextView)
        private val detailText: TextView = itemView.findViewById(R.id.locationDetailTextView)
        private val iconImage: ImageView = itemView.findViewById(R.id.locationIconImageView)
        private val rootView: View = itemView.findViewById(R.id.item_device_trust_list_root)
        val removeButton: ImageView =
            itemView.findViewById(R.id.trust_location_remove)
        /**
         * Keeps the layout's original drawable so that a recycled holder can restore it after
         * showing the invisible drawable for an image-less location.
         */
        private val removeButtonDrawable = removeButton.drawable

        fun bind(
            location: TrustLocationInfo,
            locationId: String,
            isFirstItem: Boolean,
            isNotEmpty: Boolean,
            isLastItem: Boolean
        ) {
            // Converts 10dp to pixels. For example, at a display density of 3.0 this gives 30px.
            val iconCornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                itemView.context.resources.displayMetrics
            ).toInt()
            // Both tags carry the location key on the views.
            iconImage.tag = locationId
            removeButton.tag = "btnDelete_$locationId"
            val options = RequestOptions().transform(
                RoundedCorners(iconCornerRadius)
            )
            // With no image URL, the remove button's drawable is swapped and the default icon is
            // shown. Otherwise Glide loads the URL with rounded corners and falls back to the
            // default icon.
            if (TextUtils.isEmpty(location.imgInfo?.objectUrl)) {
                removeButton.setImageResource(R.drawable.trust_location_remove_invisible)
                iconImage.setImageResource(R.drawable.trust_location_default)
            } else {
                removeButton.setImageDrawable(removeButtonDrawable)
                Glide.with(context.applicationContext)
                    .load(location.imgInfo?.objectUrl)
                    .apply(options)
                    .placeholder(R.drawable.trust_location_default)
                    .error(R.drawable.trust_location_default)
                    .into(iconImage)
            }
            removeButton.setOnClickListener {
                // When offline, the click only shows a toast and the listener is not called.
                if (!NetworkUtils.isNetworkConnected(Application.getCurrent())) {
                    Toast.makeText(
                        Application.getCurrent(),
                        R.string.error_network,
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (iconImage.drawable != null) {
                    // Uses the same "temp_" prefix rule as the sorting to choose between the saved
                    // and the temporary callback.
                    if (!locationId.startsWith("temp_")) {
                        listener?.onSavedLocationClick(locationId, location)
                    } else {
                        listener?.onTempLocationClick(locationId, location)
                    }
                }
            }
            locationText.text = location.locationName
            // Shows the address of the first gpsInfos entry, or an empty string when the list is
            // empty.
            detailText.text = if (location.gpsInfos.isNotEmpty()) location.gpsInfos[0].address else ""
            // Listeners are reassigned on every bind, so a recycled view always reports the
            // location it currently shows.
            itemView.setOnClickListener(View.OnClickListener {
                listener?.onLocationItemClick(location)
            })
        }
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val lineView: View = itemView.findViewById(R.id.view_line)

        fun bindVisible(visible: Boolean) {
            // GONE also removes the divider's space from the layout.
            lineView.visibility = if (visible) View.VISIBLE else View.GONE
            itemView.setOnClickListener {
                listener?.onAddClick()
            }
        }
    }

    /**
     * Read at click time, so it can be set after rows are bound. While it is null, clicks do
     * nothing.
     */
    var listener: TrustLocationListener? = null

    /**
     * Receives row clicks, footer clicks, and remove clicks split into saved and temporary keys.
     */
    interface TrustLocationListener {
        fun onLocationItemClick(location: TrustLocationInfo)
        fun onAddClick()
        fun onSavedLocationClick(locationId: String, location: TrustLocationInfo)
        fun onTempLocationClick(locationId: String, location: TrustLocationInfo)
    }
}
