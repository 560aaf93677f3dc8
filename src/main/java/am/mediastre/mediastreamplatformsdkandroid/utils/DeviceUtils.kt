package am.mediastre.mediastreamplatformsdkandroid.utils

import android.content.Context
import android.content.res.Configuration

/**
 * True when the device's UI mode type is television (Android TV).
 */
fun Context.isDeviceTV(): Boolean =
    (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
        Configuration.UI_MODE_TYPE_TELEVISION
