/*
 * Exercises several small helpers directly: a bundle builder, conversions between DayOfWeek and
 * ISO day numbers, a suspending await on Play services tasks, an entries list over an enum array,
 * and the scrolling behaviour that slides the favourites header. The tests share no state, and
 * Robolectric supplies the Android classes that the bundle and the views need.
 */
package com.jaldavia.app

import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import bundle.BundleBuilder
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.jaldavia.app.settings.FavoritesScrollingBehavior
import java.io.IOException
import java.time.DayOfWeek
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tasks.await
import time.fromIsoDayNumber
import time.isoDayNumber
import util.enums.enumEntries

@RunWith(RobolectricTestRunner::class)
class SmallUtilitiesTest {

    @Test
    fun bundleBuilderFillsOneBundle() {
        val builder = BundleBuilder()
        builder.putString("a", "1")
        builder.putString("b", "2")
        assertEquals(setOf("a", "b"), builder.bundle.keySet())
    }

    @Test
    fun isoDayNumbersRunFromMondayToSunday() {
        assertEquals(DayOfWeek.MONDAY, fromIsoDayNumber(1))
        assertEquals(DayOfWeek.SUNDAY, fromIsoDayNumber(7))
        assertEquals(3, DayOfWeek.WEDNESDAY.isoDayNumber)
        // ISO day numbers run from 1 to 7, so 0 is out of range and must throw
        // IllegalArgumentException.
        assertTrue(runCatching { fromIsoDayNumber(0) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun awaitGivesTheResultOrRethrowsTheTasksFailure() = runBlocking {
        assertEquals(1, Tasks.forResult(1).await())
        val failed = runCatching { Tasks.forException<Int>(IOException("done")).await() }
        assertEquals("done", failed.exceptionOrNull()?.message)
        // A cancelled task must surface as the coroutine CancellationException imported here, not
        // as some other failure.
        assertTrue(runCatching { Tasks.forCanceled<Int>().await() }.exceptionOrNull() is CancellationException)

        val source = TaskCompletionSource<Int>()
        val waiting = async { runCatching { source.task.await() } }
        // The async block runs on the same runBlocking thread, so yield lets it start and suspend
        // in await before the task fails. This covers a failure that arrives after the waiting
        // began, unlike the tasks above, which had already finished.
        yield()
        source.setException(IOException("later"))
        assertEquals("later", waiting.await().exceptionOrNull()?.message)
    }

    @Test
    fun enumEntriesFindAnEntryAtItsOrdinal() {
        // Indices follow DayOfWeek ordinals, starting at 0 for MONDAY, so FRIDAY is at 4 and
        // SUNDAY at 6.
        val entries = enumEntries(DayOfWeek.values())
        assertEquals(DayOfWeek.FRIDAY, entries[4])
        assertEquals(6, entries.indexOf(DayOfWeek.SUNDAY))
        assertFalse(enumEntries(arrayOf(DayOfWeek.TUESDAY)).contains(DayOfWeek.TUESDAY))
    }

    @Test
    fun favoritesHeaderSlidesUpByTheScrolledAmountUntilHidden() {
        val context = RuntimeEnvironment.getApplication()
        val header = FrameLayout(context).apply { layout(0, 0, 100, 100) }
        val behavior = FavoritesScrollingBehavior()
        // The same consumed array is passed on every call, and only its value after the last call
        // is checked.
        val consumed = IntArray(2)
        val scroll = { dy: Int ->
            behavior.onNestedPreScroll(CoordinatorLayout(context), header, View(context), 0, dy, consumed)
        }
        scroll(30)
        scroll(20)
        assertEquals(-50f, header.translationY)
        // After 30 and 20 the header sits at -50. Another 80 would take it to -130, but it stops
        // at -100, its full height, and consumed[1] reports only the 50 that were left.
        scroll(80)
        assertEquals(-100f, header.translationY)
        assertEquals(50, consumed[1])
    }
}
