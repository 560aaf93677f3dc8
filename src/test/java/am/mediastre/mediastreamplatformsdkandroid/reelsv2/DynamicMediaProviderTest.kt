/*
 * Checks DynamicMediaProvider as an ordered queue of ReelItems addressed by index, where ads hold
 * positions just like content. Each test fills a fresh provider and reads it back with ids, which
 * walks every index in order. The last test calls addItems from several threads at once.
 */
package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem
import androidx.media3.common.MediaItem
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DynamicMediaProviderTest {

    /**
     * Reels are content unless isAd is passed, and the MediaItem carries the reel id as its media
     * ID.
     */
    private fun reel(id: String, isAd: Boolean = false) =
        ReelItem(id, isAd, MediaItem.Builder().setMediaId(id).build())

    private fun DynamicMediaProvider.ids() = (0 until getItemCount()).map { getReelItem(it)!!.id }

    @Test
    fun fillingTheQueue() {
        val provider = DynamicMediaProvider()
        provider.addItem(reel("a"))
        // The first value is the index where the batch starts: 1, because a already sits at 0.
        assertEquals(Pair(1, 2), provider.addItems(listOf(reel("b"), reel("c"))))
        // Prepended reels go to the front in their given order, and the call returns how many went
        // in, which is 0 for an empty list.
        assertEquals(2, provider.prependItems(listOf(reel("x"), reel("y"))))
        assertEquals(0, provider.prependItems(emptyList()))
        assertEquals(listOf("x", "y", "a", "b", "c"), provider.ids())
    }

    @Test
    fun readingTheQueue() {
        val provider = DynamicMediaProvider()
        val content = reel("c")
        provider.addItems(listOf(reel("ad", isAd = true), content))

        // Ads hold indexes too, so the content reel sits at 1, and get returns that reel's own
        // MediaItem instance.
        assertSame(content.mediaItem, provider.get(1))
        assertSame(content, provider.getReelItem(1))
        assertEquals(2, provider.getItemCount())
        assertEquals(1, provider.getNonAdItemCount())
        assertNull(provider.get(2))
        assertNull(provider.getReelItem(-1))
    }

    @Test
    fun findingContentSkipsAds() {
        val provider = DynamicMediaProvider()
        provider.addItems(listOf(reel("ad1", true), reel("ad2", true)))
        assertNull(provider.getFirstItemId())
        assertNull(provider.getLastItemId())

        // The queue is now ad1, ad2, a, b, a, ad3. The first content id is a at 2, the last skips
        // ad3 and is a at 4, and a repeated id resolves to its first position.
        provider.addItems(listOf(reel("a"), reel("b"), reel("a"), reel("ad3", true)))
        assertEquals("a", provider.getFirstItemId())
        assertEquals("a", provider.getLastItemId())
        assertEquals(2, provider.getItemPositionById("a"))
        assertEquals(3, provider.getItemPositionById("b"))
        assertNull(provider.getItemPositionById("missing"))
    }

    @Test
    fun editingTheQueue() {
        val provider = DynamicMediaProvider()
        provider.addItems(listOf("a", "b", "c", "d", "e").map { reel(it) })

        assertTrue(provider.removeItemAt(1))
        assertFalse(provider.removeItemAt(-1))
        assertFalse(provider.removeItemAt(4))
        assertEquals(listOf("a", "c", "d", "e"), provider.ids())

        // This drops everything from index 2 (d and e), appends f and returns the 2 dropped. From
        // 7, past the end, nothing is dropped, but g is still appended.
        assertEquals(2, provider.replaceItemsFrom(2, listOf(reel("f"))))
        assertEquals(listOf("a", "c", "f"), provider.ids())
        assertEquals(0, provider.replaceItemsFrom(7, listOf(reel("g"))))
        assertEquals(listOf("a", "c", "f", "g"), provider.ids())

        provider.clear()
        assertEquals(0, provider.getItemCount())
    }

    @Test
    fun concurrentAddsAllLandWithTheirOwnStart() {
        val provider = DynamicMediaProvider()
        val threads = 8
        val batches = 50
        val pool = Executors.newFixedThreadPool(threads)
        val start = CountDownLatch(1)
        val futures = (0 until threads).map { t ->
            pool.submit<List<Pair<Int, Int>>> {
                start.await()
                (0 until batches).map { b -> provider.addItems(listOf(reel("$t-$b-0"), reel("$t-$b-1"))) }
            }
        }
        start.countDown()
        val results = futures.flatMap { it.get(30, TimeUnit.SECONDS) }
        pool.shutdown()

        assertEquals(threads * batches * 2, provider.getItemCount())
        // There are 400 two-reel batches, and sorted starts of exactly 0, 2, ... 798 mean each
        // batch landed contiguously and no two batches reported the same start.
        assertEquals((0 until threads * batches).map { it * 2 }, results.map { it.first }.sorted())
    }
}
