/*
 * Defines a named HandlerThread whose looper runs at background scheduling priority.
 */
package cn.garbefen.mall.util.ext

import android.os.HandlerThread
import android.os.Process

class BackgroundThread : HandlerThread("Scheduler-Realm-BackgroundThread", Process.THREAD_PRIORITY_BACKGROUND)
