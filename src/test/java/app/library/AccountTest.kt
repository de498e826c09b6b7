/*
 * Robolectric tests of SessionManager's account flow: Google sign-in, refused sign-ins, profile
 * refresh with the update gate, losing the session on an unauthorized reply, signing out
 * everywhere, and the owner-only user list. SessionManager is a singleton whose values outlive
 * each test. setUp therefore builds a real Activity, routes sign-in through StandIns so the
 * account is StandInCredentialProvider.ACCOUNT_EMAIL, and clears the token and error. Each test
 * drives SessionManager with runBlocking, then checks both its observable values and what it
 * persisted in the "account" SharedPreferences.
 */
package app.library

import android.app.Activity
import android.content.Context
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.signin.StandInCredentialProvider

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var activity: Activity

    @Before fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        StandIns.useSignInStandIn(activity)
        StandIns.reset()
        // A token or error left by an earlier test would otherwise decide the null checks below,
        // since SessionManager keeps them between tests.
        SessionManager.sessionToken.value = null
        SessionManager.signInError.value = null
    }

    @Test fun signInWithGoogleStoresSessionAndUser() {
        runBlocking { SessionManager.signInWithGoogle(activity) }
        assertNull(SessionManager.signInError.value)
        assertNotNull(SessionManager.sessionToken.value)
        assertEquals(StandInCredentialProvider.ACCOUNT_EMAIL, SessionManager.currentUser.value!!.email)
        val prefs = activity.getSharedPreferences("account", Context.MODE_PRIVATE)
        assertEquals(SessionManager.sessionToken.value, prefs.getString("session", null))
        // The persisted user JSON must read back through userFromJson to a user equal to the one
        // in memory, so nothing equals compares is lost on the round trip.
        assertEquals(SessionManager.currentUser.value, SessionManager.userFromJson(JSONObject(prefs.getString("user", null)!!)))
    }

    @Test fun signInRefusals() {
        // Two refusals run in turn: first the update-required flag, then a 401 from the Google
        // auth step. Each must leave its own message in signInError.
        StandIns.settings(JSONObject().put("signin_update_required", true))
        runBlocking { SessionManager.signInWithGoogle(activity) }
        assertEquals("Update Rewind to sign in.", SessionManager.signInError.value)
        StandIns.settings(JSONObject().put("fail_auth_google", 401))
        runBlocking { SessionManager.signInWithGoogle(activity) }
        assertEquals("Rewind couldn't verify that Google account.", SessionManager.signInError.value)
        // A refused sign-in leaves no session token behind.
        assertNull(SessionManager.sessionToken.value)
    }

    @Test fun accountRefreshAndUpdateGate() {
        runBlocking { SessionManager.signInWithGoogle(activity) }
        // Clearing currentUser means the next assertion only holds if refreshUser fetched the user
        // again rather than keeping the one from sign-in.
        SessionManager.currentUser.value = null
        StandIns.settings(JSONObject().put("update_required", true).put("min_version", "4.8.0"))
        runBlocking { SessionManager.refreshUser(null) }
        assertEquals(StandInCredentialProvider.ACCOUNT_EMAIL, SessionManager.currentUser.value!!.email)
        // message is nulled with copy so the check compares only the required flag and the minimum
        // version, whatever text comes with them.
        assertEquals(UpdateInfo(true, "4.8.0", null), SessionManager.updateState.value?.copy(message = null))
    }

    @Test fun unauthorizedEndsTheSession() {
        runBlocking { SessionManager.signInWithGoogle(activity) }
        StandIns.reset()   // the server forgets every session
        // fetchMe with the now-unknown token returns null. The unauthorized reply must also drop
        // the token from memory and from the prefs.
        assertNull(runBlocking { SessionManager.fetchMe(null) })
        assertNull(SessionManager.sessionToken.value)
        assertNull(activity.getSharedPreferences("account", Context.MODE_PRIVATE).getString("session", null))
    }

    @Test fun signOutEverywhereForgetsSessionAndListens() {
        runBlocking { SessionManager.signInWithGoogle(activity) }
        // A Spotify link and a pending play are seeded so clearSession(true) has something to
        // wipe. ready = true lets PlaySync write the cache file the last assertion expects gone.
        SessionManager.spotifyUrl.value = "https://open.spotify.com/user/x"
        PlaySync.cacheFile = java.io.File(activity.filesDir, "listens.json")
        PlaySync.ready = true
        PlaySync.updateTrack(PlayRecord("id", "t", "a", null, 100, 1L, "other", 30.0), true)

        // The true argument asks for the everywhere variant. Besides the session, it clears the
        // Spotify link, sets the wipe_library flag and empties local plays and their cache file.
        SessionManager.clearSession(true)

        val prefs = activity.getSharedPreferences("account", Context.MODE_PRIVATE)
        assertNull(SessionManager.sessionToken.value)
        assertNull(prefs.getString("session", null))
        assertNull(SessionManager.spotifyUrl.value)
        assertTrue(prefs.getBoolean("wipe_library", false))
        assertTrue(PlaySync.state.plays.isEmpty())
        assertTrue(!PlaySync.cacheFile.exists())
    }

    @Test fun usersListForOwnersOnly() {
        runBlocking { SessionManager.signInWithGoogle(activity) }
        val users = runBlocking { SessionManager.fetchUsers() }
        assertEquals(listOf(StandInCredentialProvider.ACCOUNT_EMAIL), users.map { it.getString("email") })
        // With an empty owners list the signed-in account is no longer an owner, so fetchUsers
        // returns an empty list instead of failing.
        StandIns.settings(JSONObject().put("owners", JSONArray()))
        assertTrue(runBlocking { SessionManager.fetchUsers() }.isEmpty())
    }
}
