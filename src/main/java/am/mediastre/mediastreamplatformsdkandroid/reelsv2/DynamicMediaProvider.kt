package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem
import androidx.media3.common.MediaItem

/**
 * Thread-safe provider for a dynamic playlist.
 * Coordinates all playlist operations and provides access to ReelItems with metadata.
 */
class DynamicMediaProvider {

    companion object {
        private const val TAG = "ReelsV2DynamicMediaProvider"
    }

    // Internal storage with metadata
    private val itemsQueue = mutableListOf<ReelItem>()
    /**
     * This one lock guards every read and write of itemsQueue. Any new member that touches the
     * list must also synchronize on it.
     */
    private val lock = Any()

    /**
     * Add a single item to the queue (thread-safe).
     */
    fun addItem(item: ReelItem) {
        synchronized(lock) {
            itemsQueue.add(item)
        }
    }

    /**
     * Add multiple items to the queue (thread-safe).
     * Returns the start position and the number of items added.
     */
    fun addItems(items: List<ReelItem>): Pair<Int, Int> {
        return synchronized(lock) {
            // The start is read under the same lock as addAll, so a concurrent add cannot shift
            // it. With size 10 and 3 items added, this returns (10, 3).
            val startPosition = itemsQueue.size
            itemsQueue.addAll(items)
            Pair(startPosition, items.size)
        }
    }

    /**
     * Get MediaItem at specific index (thread-safe).
     * Returns null if index out of bounds.
     */
    fun get(index: Int): MediaItem? {
        return synchronized(lock) {
            itemsQueue.getOrNull(index)?.mediaItem
        }
    }

    /**
     * Get total number of items in queue (thread-safe).
     */
    fun getItemCount(): Int {
        return synchronized(lock) {
            itemsQueue.size
        }
    }

    /**
     * Get count of non-ad items.
     */
    fun getNonAdItemCount(): Int {
        return synchronized(lock) {
            itemsQueue.count { !it.isAd }
        }
    }

    /**
     * Get the ID of the last non-ad item.
     * Returns null if queue is empty or only contains ads.
     */
    fun getLastItemId(): String? {
        return synchronized(lock) {
            // Ad items are skipped, so trailing ads do not hide the last content item.
            itemsQueue.lastOrNull { !it.isAd }?.id
        }
    }

    /**
     * Get ReelItem with metadata at specific index (thread-safe).
     * Returns null if index out of bounds.
     */
    fun getReelItem(index: Int): ReelItem? {
        return synchronized(lock) {
            itemsQueue.getOrNull(index)
        }
    }

    /**
     * Get position of item by ID (thread-safe).
     * Returns null if not found.
     */
    fun getItemPositionById(itemId: String): Int? {
        return synchronized(lock) {
            // indexOfFirst gives -1 when there is no match, which becomes null. With duplicate
            // IDs, the first one wins.
            itemsQueue.indexOfFirst { it.id == itemId }.takeIf { it >= 0 }
        }
    }

    /**
     * Remove item at specific position (thread-safe).
     * Returns true if item was removed successfully.
     */
    fun removeItemAt(index: Int): Boolean {
        return synchronized(lock) {
            // Out-of-range indexes, including negatives, return false instead of throwing.
            if (index < 0 || index >= itemsQueue.size) {
                return@synchronized false
            }

            itemsQueue.removeAt(index)
            true
        }
    }

    /**
     * Clear all items from queue (thread-safe).
     */
    fun clear() {
        synchronized(lock) {
            itemsQueue.clear()
        }
    }

    /**
     * Prepend items to the beginning of the queue.
     * Returns the number of items added.
     */
    fun prependItems(items: List<ReelItem>): Int {
        // An empty list returns 0 without taking the lock.
        if (items.isEmpty()) return 0
        return synchronized(lock) {
            itemsQueue.addAll(0, items)
            items.size
        }
    }

    /**
     * Get the ID of the first non-ad item.
     * Returns null if queue is empty or only contains ads.
     */
    fun getFirstItemId(): String? {
        return synchronized(lock) {
            itemsQueue.firstOrNull { !it.isAd }?.id
        }
    }

    /**
     * Replace items starting from position with new items.
     * Removes old items from position and adds new items.
     * Returns the number of old items that were removed.
     */
    fun replaceItemsFrom(position: Int, newItems: List<ReelItem>): Int {
        return synchronized(lock) {
            // Counts the tail being dropped, floored at 0. With size 5: position 3 removes 2, and
            // position 7 removes 0.
            val removedCount = (itemsQueue.size - position).coerceAtLeast(0)
            if (position < itemsQueue.size) {
                // Clearing the subList view removes the tail from the backing list in one call.
                itemsQueue.subList(position, itemsQueue.size).clear()
            }
            // New items always go at the end. If position is past the end, they land at the
            // current size, not at position.
            itemsQueue.addAll(newItems)
            removedCount
        }
    }
}
