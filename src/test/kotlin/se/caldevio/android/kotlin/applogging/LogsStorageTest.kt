/*
 * Checks that LogsStorage keeps at most MAX_LOGS lines, dropping the oldest first, and that
 * removing a sent batch leaves lines added after it was read. StorageLibrary is initialised with
 * the application context before each test, before any LogsStorage is created.
 */
package se.caldevio.android.kotlin.applogging

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.caldevio.android.kotlin.applogging.LogsStorage.Log
import se.caldevio.android.kotlin.storage.StorageLibrary

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LogsStorageTest {

    @Before
    fun setUp() {
        StorageLibrary.init(ApplicationProvider.getApplicationContext())
    }

    /**
     * Each n gives its own id and text, so equal Log values identify the same line in the asserts.
     */
    private fun log(n: Int) = Log(n.toLong(), Log.Level.INFO, "test", "line $n")

    @Test
    fun keepsOnlyTheNewestLinesAndRemovingSentOnesKeepsLaterOnes() {
        val storage = LogsStorage()
        (1..LogsStorage.MAX_LOGS + 5).forEach { storage.add(log(it)) }

        val toSend = storage.getAll()
        assertEquals(LogsStorage.MAX_LOGS, toSend.size)
        assertEquals(log(6), toSend.first())

        // A line logged while the batch was on its way stays for the next send, also on disk.
        storage.add(log(1000))
        storage.remove(toSend)
        // A new LogsStorage instance is read here, not the one that was written to.
        assertEquals(listOf(log(1000)), LogsStorage().getAll())
    }
}
