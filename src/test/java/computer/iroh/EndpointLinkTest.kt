package computer.iroh

import java.nio.file.Files
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EndpointLinkTest {
    companion object {
        val ALPN = "dyla/co/1".encodeToByteArray()

        @BeforeClass @JvmStatic
        fun discoveryDir() {
            System.setProperty("iroh.standin.dir", Files.createTempDirectory("iroh").toString())
        }
    }

    private suspend fun bind(seed: Int): Endpoint = EndpointBuilder().run {
        applyN0()
        secretKey(ByteArray(32) { (it + seed).toByte() })
        alpns(listOf(ALPN))
        bind()
    }

    @Test
    fun twoEndpointsConnectByIdAndCarryStreamsDatagramsAndTheCloseReason() = runBlocking {
        withTimeout(20_000) {
            val alice = bind(1)
            val bob = bind(2)
            assertEquals(SecretKey.fromBytes(ByteArray(32) { (it + 2).toByte() }).public(), bob.id())
            // The accept loop: take incoming connections until the endpoint shuts down.
            val accepted = async { bob.acceptNext()!!.accept().connect() }
            val toBob = alice.connect(EndpointAddr(EndpointId.fromString(bob.id().toString()), null, emptyList()), ALPN)
            val atBob = accepted.await()
            assertEquals(alice.id(), atBob.remoteId())

            val stream = toBob.openBi()
            stream.send().writeAll(byteArrayOf(0, 0, 0, 2, 'h'.code.toByte(), 'i'.code.toByte()))
            val incoming = atBob.acceptBi()
            val len = incoming.recv().readExact(4u)
            assertArrayEquals("hi".encodeToByteArray(), incoming.recv().readExact(len[3].toUInt()))
            incoming.send().writeAll("ok".encodeToByteArray())
            assertArrayEquals("ok".encodeToByteArray(), stream.recv().readExact(2u))

            atBob.sendDatagram(byteArrayOf(1, 2, 3))
            assertArrayEquals(byteArrayOf(1, 2, 3), toBob.readDatagram())
            assertEquals(true, toBob.paths().single().isSelected)

            atBob.close(403L, "not a friend".encodeToByteArray())
            assertTrue(toBob.closed(), toBob.closed().contains("403 not a friend"))
            try {
                stream.recv().readExact(1u); fail("read after close")
            } catch (e: IrohException) {
                assertTrue(e.message!!.contains("connection lost"))
            }
            bob.shutdown()
            assertNull(bob.acceptNext())
            alice.shutdown()
        }
    }

    @Test
    fun aWrongProtocolOrAnUnknownIdIsRefused() = runBlocking {
        withTimeout(20_000) {
            val alice = bind(3)
            val bob = bind(4)
            val addr = EndpointAddr(bob.id(), null, emptyList())
            try {
                alice.connect(addr, "other/1".encodeToByteArray()); fail("wrong ALPN accepted")
            } catch (e: IrohException) {
                assertTrue(e.message!!.contains("ALPN"))
            }
            bob.shutdown()
            try {
                alice.connect(addr, ALPN); fail("shut endpoint reached")
            } catch (e: IrohException) {
                assertTrue(e.message!!.contains(bob.id().toString()))
            }
            alice.shutdown()
        }
    }
}
