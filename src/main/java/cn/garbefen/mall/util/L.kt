/*
 * Wraps android.util.Log with an automatic tag built from the caller's class, method and line,
 * JSON pretty-printing through a shared Gson, and stack-trace text for throwables. Each public
 * method funnels into the private println, which makes the final priority check. With debuggable
 * false, only ERROR messages reach Log, and the gated v/d/i methods return -1 without building a
 * tag. Results are Log.println's return value, or -1 when nothing is written.
 */
package cn.garbefen.mall.util

import android.util.Log

import cn.garbefen.mall.model.Null
import cn.garbefen.mall.util.ext.getJsonLog

import com.github.salomonbrys.kotson.registerTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser

import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException
import java.util.Locale

object L {

    private const val VERBOSE = 2
    private const val DEBUG = 3
    private const val INFO = 4
    private const val WARN = 5
    private const val ERROR = 6

    private val debuggable = false

    /**
     * Writes the Null model as JSON null and reads a JSON null back as the Null object; dates use
     * the given pattern and output is indented.
     */
    val gson: Gson = GsonBuilder()
            .registerTypeAdapter<Null> {
                write { nullValue() }
                read { nextNull();Null }
            }
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .setPrettyPrinting()
            .create()

    fun json(json: String): Int {
        return if (debuggable) {
            // Parses the raw string and serializes it again so that compact JSON is logged
            // indented.
            println(Log.VERBOSE, generateTag(), gson.toJson(JsonParser().parse(json)))
        } else -1
    }

    fun json(o: Any): Int {
        return if (debuggable) {
            println(Log.VERBOSE, generateTag(), gson.toJson(o))
        } else -1
    }

    fun v(msg: Any?): Int {
        return if (debuggable) {
            // getJsonLog renders the object before logging, so any value, including null, can be
            // passed.
            println(VERBOSE, generateTag(), msg.getJsonLog())
        } else -1
    }

    fun v(msg: String): Int {
        return if (debuggable) println(VERBOSE, generateTag(), msg) else -1
    }

    fun v(tag: String, msg: String): Int {
        return if (debuggable) println(VERBOSE, tag, msg) else -1
    }

    fun v(msg: String, tr: Throwable): Int {
        return if (debuggable) println(VERBOSE, generateTag(), msg + '\n' + getStackTraceString(tr)) else -1
    }

    fun v(tag: String, msg: String, tr: Throwable): Int {
        return if (debuggable) println(VERBOSE, tag, msg + '\n' + getStackTraceString(tr)) else -1
    }

    fun d(msg: Any?): Int {
        return if (debuggable) println(DEBUG, generateTag(), msg.getJsonLog()) else -1
    }

    fun d(msg: String): Int {
        return if (debuggable) println(DEBUG, generateTag(), msg) else -1
    }

    fun d(tag: String, msg: String): Int {
        return if (debuggable) println(DEBUG, tag, msg) else -1
    }

    fun d(msg: String, tr: Throwable): Int {
        return if (debuggable) println(DEBUG, generateTag(), msg + '\n' + getStackTraceString(tr)) else -1
    }

    fun d(tag: String, msg: String, tr: Throwable): Int {
        return if (debuggable) println(DEBUG, tag, msg + '\n' + getStackTraceString(tr)) else -1
    }

    fun i(msg: String): Int {
        return if (debuggable) println(INFO, generateTag(), msg) else -1
    }

    fun i(tag: String, msg: String): Int {
        return if (debuggable) println(INFO, tag, msg) else -1
    }

    fun i(tag: String, msg: String, tr: Throwable): Int {
        return if (debuggable) println(INFO, tag, msg + '\n' + getStackTraceString(tr)) else -1
    }

    fun w(msg: String): Int {
        // This is not gated here, but println still drops it unless debuggable, because WARN is
        // not above WARN.
        return println(WARN, generateTag(), msg)
    }

    fun w(tag: String, msg: String): Int {
        return println(WARN, tag, msg)
    }

    fun w(tag: String, msg: String, tr: Throwable): Int {
        return println(WARN, tag, msg + '\n' + getStackTraceString(tr))
    }

    fun w(tr: Throwable): Int {
        return println(WARN, generateTag(), getStackTraceString(tr))
    }

    /**
     * Same output as w(Throwable), but it returns Unit instead of the count.
     */
    fun ww(tr: Throwable) {
        println(WARN, generateTag(), getStackTraceString(tr))
    }

    fun w(tag: String, tr: Throwable): Int {
        return println(WARN, tag, getStackTraceString(tr))
    }

    fun e(msg: String): Int {
        return println(ERROR, generateTag(), msg)
    }

    fun e(tag: String, msg: String): Int {
        return println(ERROR, tag, msg)
    }

    fun e(tr: Throwable): Int {
        return println(ERROR, generateTag(), getStackTraceString(tr))
    }

    fun e(msg: String, tr: Throwable): Int {
        return println(ERROR, generateTag(), msg + '\n' + getStackTraceString(tr))
    }

    fun e(tag: String, msg: String, tr: Throwable): Int {
        return println(ERROR, tag, msg + '\n' + getStackTraceString(tr))
    }

    /**
     * Returns empty text for null or for any cause chain containing UnknownHostException;
     * otherwise returns the full printed trace, causes included.
     */
    private fun getStackTraceString(tr: Throwable?): String {
        if (tr == null) {
            return ""
        }

        // No stack trace when an UnknownHostException is anywhere in the cause chain
        var t = tr
        while (t != null) {
            if (t is UnknownHostException) {
                return ""
            }
            t = t.cause
        }

        // Printing into a StringWriter captures the trace as a string, and the flush pushes
        // buffered text out before it is read.
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        tr.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    private fun println(priority: Int, tag: String, msg: String): Int {
        // This is the single gate: only priority 6 (ERROR) exceeds WARN and always passes, while
        // everything else needs debuggable. For example, w gives 5 > 5, which is false, so it
        // returns -1.
        return if (debuggable || priority > WARN) Log.println(priority, tag, msg) else -1
    }

    /**
     * The fixed depth 5 relies on the exact chain of frames from the public L method through
     * generateTag to this getter. Adding or removing a layer in between tags the wrong frame.
     */
    private val callerStackTraceElement: StackTraceElement get() = Thread.currentThread().stackTrace[5]

    private fun generateTag(caller: StackTraceElement = callerStackTraceElement): String {
        val className = caller.className?.substring(caller.className.lastIndexOf(".") + 1)
        return String.format(Locale.CHINA, "%s.%s(Line:%d)", className, caller.methodName, caller.lineNumber)
    }
}
