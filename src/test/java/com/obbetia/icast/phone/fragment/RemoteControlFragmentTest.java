/*
 * Drives the home screen's remote tab against a StandInTv that TvFixture connects with upnp,
 * command and voice, and checks what the TV's command and voice receivers record. setUp builds a
 * fresh fixture and TV before each test. tearDown clears the audio source installed through
 * ShadowAudioRecord's static call and closes the fixture, so no microphone or TV carries into the
 * next test. The key tests click views of the fragment and then poll the TV's key list through
 * waitKeys. The voice test feeds a generated microphone and reads back the voice sessions.
 */
package com.obbetia.icast.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import com.obbetia.icast.phone.R;
import com.pelvalix.mirror.dlna.task.RemoteControlTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import standin.tv.StandInTv;
import standin.tv.VoiceReceiver;
import testsupport.TvFixture;

/** The remote tab of the home screen: keys and voice to a connected stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlFragmentTest {

    TvFixture fx;
    StandInTv tv;

    @Before
    public void setUp() throws Exception {
        fx = new TvFixture();
        tv = fx.connectedTv("Remote", "upnp", "command", "voice");
    }

    @After
    public void tearDown() {
        // The source is set through a static call on the shadow, so without clearing it a later
        // test's recorder would still read the tone.
        ShadowAudioRecord.clearSource();
        fx.close();
    }

    /** The home screen with its remote tab chosen. */
    private RemoteControlFragment openRemoteTab() {
        return fx.homeTab(R.id.radio_button_tab_2);
    }

    /**
     * Waits only until the TV holds at least as many keys as expected, then compares the whole
     * list, so a missing, extra or reordered key fails the assert rather than timing out. The wait
     * message is built once, at call time, so it shows the TV's list as it was before waiting.
     */
    private void waitKeys(List<String> expected) {
        fx.waitUntil("keys " + expected + ", TV has " + tv.command.keys(), () -> tv.command.keys().size() >= expected.size());
        assertEquals(expected, tv.command.keys());
    }

    @Test
    public void keysArriveInOrderAndPowerOnlyAfterConfirming() {
        RemoteControlFragment f = openRemoteTab();
        // Keys below go over an already open link; the test further down covers a key clicked
        // before the link is up.
        fx.waitUntil("remote control connected", () -> RemoteControlTask.getInstance().isConnect);
        for (View key : new View[]{f.btnControlUp, f.btnControlDown, f.btnControlLeft, f.btnControlRight, f.centerIV,
                f.backBtn, f.settingBtn, f.homeBtn, f.volumeUpBtn, f.volumeDownBtn}) {
            key.performClick();
        }
        // Ten clicks give ten keys in click order; centerIV arrives as key_enter and settingBtn as
        // key_menu.
        waitKeys(Arrays.asList("key_up", "key_down", "key_left", "key_right", "key_enter",
                "key_back", "key_menu", "key_home", "key_volumeup", "key_volumedown"));

        // power asks first; cancelling sends nothing (a later key arrives right after volumedown)
        f.powerBtn.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.txt_cancel_homepage_exist_dialog).performClick();
        assertFalse(ask.isShowing());
        f.volumeUpBtn.performClick();
        waitKeys(Arrays.asList("key_up", "key_down", "key_left", "key_right", "key_enter",
                "key_back", "key_menu", "key_home", "key_volumeup", "key_volumedown", "key_volumeup"));

        f.powerBtn.performClick();
        // Confirming the same dialog sends the power key, which must land after the earlier volume
        // key.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok_homepage_exist_dialog).performClick();
        waitKeys(Arrays.asList("key_up", "key_down", "key_left", "key_right", "key_enter",
                "key_back", "key_menu", "key_home", "key_volumeup", "key_volumedown", "key_volumeup", "key_power"));
    }

    @Test
    public void keyPressedBeforeTheRemoteConnectionIsUpArrives() {
        RemoteControlFragment f = openRemoteTab();
        // Asserting the link is still down right after opening makes the click happen before the
        // connection, so the wait proves the key still reaches the TV.
        assertFalse(RemoteControlTask.getInstance().isConnect);
        f.btnControlUp.performClick();
        waitKeys(Arrays.asList("key_up"));
    }

    @Test
    public void holdingTheTalkBarSendsStartAudioAndStop() {
        // the microphone: a 440 Hz tone at the pace a 16 kHz stereo recorder delivers it
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts mono frames across reads, so the sine continues smoothly from one buffer to
            // the next.
            long frame;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Each step of two fills one stereo frame with the same sample left and right; for
                // example frame 10 gives sin(0.55π)≈0.988, so s≈7901, inside the short range.
                for (int i = 0; i < sizeInShorts; i += 2) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * frame++ / 16000));
                    audioData[offsetInShorts + i] = s;
                    audioData[offsetInShorts + i + 1] = s;
                }
                try {
                    // Sleeps as long as real recording would take: 2048 shorts are 1024 frames,
                    // and 1024*1000/16000 = 64 ms.
                    Thread.sleep(sizeInShorts / 2 * 1000L / 16000);
                } catch (InterruptedException e) {
                    // An interrupt reports zero shorts read, so the recorder's thread can stop
                    // without an exception.
                    return 0;
                }
                return sizeInShorts;
            }
        });
        RemoteControlFragment f = openRemoteTab();
        // Pressing the voice bar starts a session; waiting for five chunks makes sure audio flows
        // before the release.
        f.voiceLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        fx.waitUntil("audio arriving", () -> !tv.voice.sessions().isEmpty() && tv.voice.sessions().get(0).chunks >= 5);
        f.voiceLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        fx.waitUntil("stop", () -> tv.voice.sessions().get(0).stopped);
        // Leaves time for trailing events or a second session to arrive, so the checks below would
        // see them.
        fx.idleFor(200);

        List<VoiceReceiver.Session> sessions = tv.voice.sessions();
        assertEquals(1, sessions.size());
        List<String> events = sessions.get(0).events;
        assertEquals("STARTAUDIORECORD", events.get(0));
        assertEquals("STOPAUDIORECORD", events.get(events.size() - 1));
        // Between the start and stop markers only audio chunks may appear, each reported as 2048
        // bytes.
        for (String e : events.subList(1, events.size() - 1)) {
            assertEquals("<2048 bytes>", e);
        }
    }
}
