package am.mediastre.mediastreamplatformsdkandroid.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.KeyEvent
import com.github.rubensousa.previewseekbar.media3.PreviewTimeBar
import java.util.concurrent.TimeUnit

/**
 * TimeBar personalizada que soporta modo live/DVR con una ventana DVR (24h por defecto).
 */
class MediastreamTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : PreviewTimeBar(context, attrs) {
    
    companion object {
        // TV stepped acceleration thresholds
        private const val TV_STEP_MS_STAGE_1 = 10_000L
        private const val TV_STEP_MS_STAGE_2 = 30_000L
        private const val TV_STEP_MS_STAGE_3 = 60_000L
        private const val TV_ACCEL_STAGE_2_HOLD_MS = 2_000L
        private const val TV_ACCEL_STAGE_3_HOLD_MS = 5_000L
    }
    
    private var isDvrMode = false
    private var dvrDuration = TimeUnit.HOURS.toMillis(24) // 24h por defecto
    private var livePosition = 0L
    
    // Paint para línea roja indicadora de posición live
    private val liveIndicatorPaint = Paint().apply {
        color = Color.RED
        strokeWidth = 4f
        isAntiAlias = false
    }
    
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (this.context.isDeviceTV()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Hold time grows while the key auto-repeats. A fresh press gives 0 and the 10 s
                // step, and a 3 s hold gives 30 s.
                val holdDuration = event.eventTime - event.downTime
                // Thresholds are checked from the longest down so the highest stage reached wins.
                val step = when {
                    holdDuration >= TV_ACCEL_STAGE_3_HOLD_MS -> TV_STEP_MS_STAGE_3
                    holdDuration >= TV_ACCEL_STAGE_2_HOLD_MS -> TV_STEP_MS_STAGE_2
                    else -> TV_STEP_MS_STAGE_1
                }
                // The step is set before super handles this same key event, so this press already
                // uses it.
                setKeyTimeIncrement(step)
            }
        }
        return super.onKeyDown(keyCode, event)
    }
    
    /**
     * Configura el TimeBar en modo DVR/Live.
     */
    fun setDvrMode(enabled: Boolean, dvrWindowHours: Int = 24) {
        isDvrMode = enabled
        // The window is stored even when disabling, and it scales the live indicator.
        dvrDuration = TimeUnit.HOURS.toMillis(dvrWindowHours.toLong())
        
        if (enabled) {
            // Configurar duración según ventana DVR
            setDuration(dvrDuration)
        }
        
        invalidate()
    }
    
    /**
     * Actualiza la posición en modo live.
     */
    fun updateLivePosition(position: Long) {
        livePosition = position
        // A redraw is needed so the red line follows the new position.
        invalidate()
    }
    
    /**
     * Sobrescribe el dibujo para añadir indicador live rojo.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        if (isDvrMode) {
            drawLiveIndicator(canvas)
        }
    }
    
    /**
     * Dibuja el indicador visual para modo live.
     * Solo mostramos la línea roja de posición actual.
     */
    private fun drawLiveIndicator(canvas: Canvas) {
        val timelineWidth = (width - paddingLeft - paddingRight).toFloat()
        
        // Línea roja indicadora de posición actual
        val liveX = paddingLeft + (livePosition.toFloat() / dvrDuration) * timelineWidth
        canvas.drawLine(liveX, 0f, liveX, height.toFloat(), liveIndicatorPaint)
    }
}
