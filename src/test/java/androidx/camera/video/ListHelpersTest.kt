/*
 * Tests that pin down small helpers by their return values alone.
 */
package androidx.camera.video

import com.google.common.io.H
import com.google.common.io.I as Noop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import java.io.IOException
import java.nio.file.DirectoryIteratorException

class ListHelpersTest {

    @Test
    fun eachHelperWrapsItsArgumentAsOneElement() {
        val array = arrayOf("a", "b")
        // Each helper is expected to put its argument, null included, into a one-element list,
        // keeping the array itself rather than spreading out its elements.
        for (wrap in listOf<(Any?) -> List<*>>(I::a, J::a, K::a, T::a, U::a)) {
            assertEquals(listOf(null), wrap(null))
            val list = wrap(array)
            assertEquals(1, list.size)
            assertSame(array, list[0])
        }
    }

    @Test
    fun ioHelpersReturnTheirExceptionsUnthrown() {
        val fs = H.a("f", "o", "r")
        assertEquals(listOf("f", "o", "r"), listOf(fs.file, fs.otherFile, fs.reason))
        val cause = IOException("x")
        // The returned exception must carry the given IOException as its cause; Noop.a() only has
        // to return without throwing.
        val dir: DirectoryIteratorException = com.google.common.io.K.a(cause)
        assertSame(cause, dir.cause)
        Noop.a()
    }
}
