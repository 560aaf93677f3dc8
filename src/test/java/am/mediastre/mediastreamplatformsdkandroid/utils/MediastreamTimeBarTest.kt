/*
 * Checks MediastreamTimeBar in two ways: by drawing it onto a canvas that records only red lines,
 * and by feeding it D-pad presses while a listener records scrub positions. In DVR mode one red
 * live line should appear, and the seek step should grow with hold time only under the television
 * qualifier.
 */
package am.mediastre.mediastreamplatformsdkandroid.utils

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.KeyEvent
import android.view.View
import androidx.media3.ui.TimeBar
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MediastreamTimeBarTest {

    private val context get() = RuntimeEnvironment.getApplication()

    /** A canvas that keeps the x of every red line drawn on it. */
    private class RedLines : Canvas() {
        val xs = mutableListOf<Float>()
        // Records the startX of red lines without calling super, so nothing is actually drawn.
        override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
            if (paint.color == Color.RED) xs += startX
        }
    }

    private fun drawn(bar: MediastreamTimeBar): List<Float> {
        bar.measure(
            View.MeasureSpec.makeMeasureSpec(1040, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY)
        )
        bar.layout(0, 0, 1040, 60)
        return RedLines().also { bar.draw(it) }.xs
    }

    @Test
    fun dvrModeDrawsTheLiveLineInsideTheWindow() {
        val bar = MediastreamTimeBar(context, Robolectric.buildAttributeSet().build())
        bar.setPadding(20, 0, 20, 0)
        bar.setDvrMode(true, 2)
        bar.updateLivePosition(TimeUnit.HOURS.toMillis(1))

        assertEquals(TimeUnit.HOURS.toMillis(2).toInt(), bar.max)
        // Padding leaves 1000 px starting at x 20. A 2-hour window makes max 7,200,000 ms, and a
        // live position of 1 hour is half of it, so the line sits at 20 + 500 = 520.
        assertEquals(listOf(520f), drawn(bar))

        bar.setDvrMode(false)
        assertEquals(emptyList<Float>(), drawn(bar))
    }

    private fun scrubPositions(bar: MediastreamTimeBar, vararg holdsMs: Long): List<Long> {
        bar.setDuration(TimeUnit.HOURS.toMillis(1))
        bar.setPosition(TimeUnit.MINUTES.toMillis(10))
        val positions = mutableListOf<Long>()
        bar.addListener(object : TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) { positions += position }
            override fun onScrubMove(timeBar: TimeBar, position: Long) { positions += position }
            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {}
        })
        // Hold time is eventTime minus downTime, and the repeat count is the press index. The
        // final left press is a fresh one, with no hold.
        holdsMs.forEachIndexed { repeat, hold ->
            val event = KeyEvent(1_000L, 1_000L + hold, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, repeat)
            bar.onKeyDown(event.keyCode, event)
        }
        val back = KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0)
        bar.onKeyDown(back.keyCode, back)
        return positions
    }

    @Test
    @Config(qualifiers = "television")
    fun tvDpadStepsGrowWhileTheKeyIsHeld() {
        val start = TimeUnit.MINUTES.toMillis(10)
        // Starting from 10 minutes, a fresh press steps 10 s, a 2 s hold steps 30 s, a 5 s hold
        // steps 60 s, and the fresh left press goes back 10 s.
        assertEquals(
            listOf(start + 10_000, start + 40_000, start + 100_000, start + 90_000),
            scrubPositions(MediastreamTimeBar(context), 0L, 2_000L, 5_000L)
        )
    }

    @Test
    fun otherDevicesKeepTheDefaultStep() {
        // A 6 s hold keeps the same step, and the left press goes back exactly one step.
        val start = TimeUnit.MINUTES.toMillis(10)
        // A twentieth of the hour: 3 minutes.
        assertEquals(
            listOf(start + 180_000, start + 360_000, start + 180_000),
            scrubPositions(MediastreamTimeBar(context), 0L, 6_000L)
        )
    }
}
