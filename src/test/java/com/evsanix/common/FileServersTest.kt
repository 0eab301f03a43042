package com.evsanix.common

import com.evsanix.StubServers

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileServersTest {
    private val local get() = StubServers.url + "mobile_client/"

    @Before
    fun setUp() = StubServers.start()

    @After
    fun tearDown() = FileServers.servers.fill(local)

    @Test
    fun picksTheFirstReachableServerElseTheFirst() {
        arrayOf("http://nohost.invalid/", local).copyInto(FileServers.servers)
        assertEquals(local, FileServers.getReachableConnection())
        arrayOf("http://nohost.invalid/", "http://nohost2.invalid/").copyInto(FileServers.servers)
        assertEquals("http://nohost.invalid/", FileServers.getReachableConnection())
        // A host given without a port is checked whole.
        arrayOf("http://nohost.invalid/", "http://127.0.0.1/").copyInto(FileServers.servers)
        assertEquals("http://127.0.0.1/", FileServers.getReachableConnection())
    }

    @Test
    fun unreachableServerMovesRoundRobinAndWraps() {
        arrayOf(local, "http://b.invalid/").copyInto(FileServers.servers)
        FileServers.getReachableConnection()
        val current = FileServers::class.java.getDeclaredField("currentServer").apply { isAccessible = true }
        val visited = (1..2).map { FileServers.currentServerIsUnreachable(); current.get(null) }
        assertEquals(listOf("http://b.invalid/", local), visited)
    }
}
