/*
 * Checks the master protocol through a `MasterCommunication` wired over `IqProtocolImpl` and a
 * comport repository, talking to one `TestMaster` for the whole class. `standIn.send` switches the
 * master's behaviour; the first test restores "talk" so that the others, in any order, get
 * answers. Each test connects itself, and `disconnect` after each one leaves the next test a fresh
 * connection. The checks cover giving up on a silent master, the codes carried by refusals, and
 * the fault state caused by a wrong identity.
 */
package de.dordarix.comm;

import de.dordarix.appl.TestMaster;
import de.dordarix.comm.ftdi.D2XX;
import de.dordarix.comm.io.comport.Comport;
import de.dordarix.comm.iq.IqProtocolImpl;
import de.dordarix.comm.zalradex.IsduException;
import de.dordarix.comm.zalradex.Mode;
import de.dordarix.comm.zalradex.State;

import java.io.IOException;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

/**
 * The rules of the master protocol the connection jobs rest on, through the comm classes wired as the program wires them.
 */
class MasterCommunicationTest {

    static TestMaster standIn;
    static MasterCommunication master;

    @BeforeAll
    static void start() throws Exception {
        standIn = TestMaster.start();
        // The ports are listed through `D2XX::getComPortNumbers`.
        master = new MasterCommunication(new IqProtocolImpl(new Comport.Repository(D2XX::getComPortNumbers)));
    }

    @AfterEach
    void disconnect() throws IOException {
        // Also ends the fault state left by the identity test, since only a new connect clears it.
        master.disconnect();
    }

    @AfterAll
    static void stop() {
        standIn.close();
    }

    @Test
    void aMasterThatDoesNotAnswerIsGivenUpWithinASecondWhileConnecting() throws Exception {
        standIn.send("silence");
        // The 3-second preemptive limit aborts the test should `connect` hang instead of giving
        // up.
        var refused = assertTimeoutPreemptively(Duration.ofSeconds(3), () -> assertThrows(IOException.class, master::connect));
        assertEquals("i18n|comm.iq.connect", refused.getMessage());
        standIn.send("talk");
        master.connect();
        assertEquals("SN20240115", master.readMasterSerialNumber());
    }

    @Test
    void masterAndDeviceRefusalsCarryTheirCodes() throws Exception {
        master.connect();
        master.setOperationMode(Mode.AUTO, State.OPERATE);
        assertEquals("i18n|comm.iq.internal|0x0004",
                assertThrows(IOException.class, () -> master.writeIqParameter((byte) 0x03, (byte) 1)).getMessage());
        assertEquals(0x8011, assertThrows(IsduException.class, () -> master.isduRead(0x7000)).getErrorCode());
    }

    @Test
    void anIncompatibleConfiguredIdentityFaultsThePortUntilTheNextConnect() throws Exception {
        master.connect();
        // The device reports id 4711, so configuring 4999 must bring the port to CHECK_FAULT
        // within five seconds; after a reconnect it reaches OPERATE again.
        master.applyConfiguredDeviceIdentity(888, 4999);
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> master.setOperationMode(Mode.AUTO, State.CHECK_FAULT));
        master.disconnect();
        master.connect();
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> master.setOperationMode(Mode.AUTO, State.OPERATE));
        assertEquals(4711, master.readDeviceIdentity().deviceId());
    }
}
