/*
 * Measures how many bytes a Bundle takes when written to a Parcel, both per key and in total,
 * skipping keys whose names match any of the given patterns. A partial match is enough, since find
 * is used. fromBundle computes both figures through measureParcelSize, which writes a value into a
 * pooled Parcel and reads its data size. The init block then picks the largest per-key entry.
 */
package ru.pelraro.utils

import android.os.Bundle
import android.os.Parcel
import androidx.core.os.bundleOf
import java.util.regex.Pattern

data class BundleSize(
    val map: Map<String, Int>,
    val totalSize: Int
) {

    val largestKey: String
    val largestSize: Int

    init {
        val largest = map.maxByOrNull { it.value }
        // On an empty map, largestKey is "none" and largestSize is -1.
        largestKey = largest?.key ?: "none"
        largestSize = largest?.value ?: -1
    }

    companion object {

        fun fromBundle(bundle: Bundle, ignoredKeys: List<Pattern>): BundleSize {
            // Each remaining key is measured on its own, wrapped in a single-entry bundle
            val sizeMap = bundle.keySet()
                .filterNot { key -> ignoredKeys.any { it.matcher(key).find() } }
                .associateWith { key -> measureParcelSize(bundleOf(key to bundle.get(key))) }

            // The total is measured on a copy so the caller's bundle keeps its ignored keys
            val filteredOutTotalSize = bundle.run {
                val copy = Bundle()
                copy.putAll(this)
                sizeExcluding(copy, ignoredKeys)
            }

            // Each map value carries its own single-entry bundle overhead, so the values need not
            // add up to totalSize.
            return BundleSize(sizeMap, filteredOutTotalSize)
        }

        private fun sizeExcluding(bundle: Bundle, ignoredKeys: List<Pattern>): Int {
            // filter copies the matching keys into a list first, so removal doesn't change keySet
            // while it is being iterated.
            bundle.keySet()
                .filter { key -> ignoredKeys.any { it.matcher(key).find() } }
                .forEach { key ->
                    bundle.remove(key)
                }
            return measureParcelSize(bundle)
        }

        fun measureParcelSize(value: Any): Int {
            val parcel = Parcel.obtain()
            try {
                parcel.writeValue(value)
                return parcel.dataSize()
            } finally {
                // The finally block recycles the parcel even if writeValue throws on an
                // unsupported type.
                parcel.recycle()
            }
        }


    }

}
