/*
 * Calls SyncStepHelper's login, logout and remote-wipe confirmation against a local FormServer.
 * Each test checks the LocalResponse that comes back and the device entry the server keeps. One
 * account signs in normally, and two others are refused with wipe-related codes until a wipe is
 * confirmed.
 */
package com.evnevia.iformdomainsdk.data

import com.evnevia.iformdomainsdk.data.repositoryimplementations.userlogout.KeyGenerator
import com.evnevia.iformdomainsdk.domain.LoginParams
import com.evnevia.iformdomainsdk.domain.LogoutParams
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.FormServer

/** Sign-in, wipe/forced-logout codes and logout through SyncStepHelper, as LoginViewModel and SyncHandler call it. */
@RunWith(RobolectricTestRunner::class)
class SignInLogoutTest {
    private lateinit var server: FormServer
    private val url get() = "https://" + server.serverName()

    @Before fun start() { FormServer.trustInThisJvm(); server = FormServer.start(0) }
    @After fun stop() = server.stop()

    private fun params() = LoginParams("device-123456", "model", "15", "Forms", "1.0", "push-token")
    /**
     * Blocks on the suspending login with fixed device parameters, so every sign-in reports the
     * same device id.
     */
    private fun login(user: String, password: String) = runBlocking { SyncStepHelper.login(params(), user, password, url) }

    @Test fun signsInAndOut() {
        assertEquals(LocalResponse.Success(true), login("alice", "Alice#2024"))
        // Read once after sign-in. The check after logout reads this same object, whose status
        // must go from 1 to 0.
        val device = server.state().getAsJsonArray("devices")[0].asJsonObject
        assertEquals("device-123456", device["device_id"].asString)
        assertEquals(1, device["device_status_id"].asInt)
        assertNotNull(KeyGenerator.generateDeviceAuthKey("device-123456"))
        val out = runBlocking { SyncStepHelper.logout(LogoutParams("device-123456"), "alice", "Alice#2024", url) }
        assertEquals(LocalResponse.Success(true), out)
        assertEquals(0, device["device_status_id"].asInt)
    }

    @Test fun refusalsCarryTheirCodes() {
        fun code(r: LocalResponse<Boolean>) = (r as LocalResponse.Failure).errorCode
        assertEquals(LocalResponse.Success(true), login("alice", "Alice#2024"))
        // the token kept from that sign-in must not let a wrong password through
        assertEquals(LocalResponse.Failure.INVALID_USERNAME_PASSWORD, code(login("alice", "wrong")))
        assertEquals(LocalResponse.Failure.PERFORM_REMOTE_WIPE, code(login("wanda", "Wipe#2024")))
        assertEquals(LocalResponse.Failure.REMOTE_WIPE_COMPLETED, code(login("kevin", "Kick#2024")))
    }

    @Test fun remoteWipeConfirmedEndsTheWipe() {
        val r = runBlocking { SyncStepHelper.confirmRemoteWipe("wanda", "Wipe#2024", url, "device-123456") }
        assertTrue(r is LocalResponse.Success)
        // The same sign-in that yields PERFORM_REMOTE_WIPE in refusalsCarryTheirCodes must succeed
        // once the wipe is confirmed for this device id.
        assertEquals(LocalResponse.Success(true), login("wanda", "Wipe#2024"))
    }
}
