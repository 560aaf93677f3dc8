package am.mediastre.mediastreamplatformsdkandroid.reelsv2.models

import androidx.media3.common.MediaItem

/**
 * One entry of the reels playlist: its ID, whether it is an ad, and the MediaItem to play.
 */
class ReelItem(
    val id: String,
    val isAd: Boolean,
    val mediaItem: MediaItem
)
