/*
 * Robolectric tests of the ZenlenixUtils file helpers, run against the application context. A
 * written string, non-ASCII text included, reads back unchanged, and a file never written reads as
 * an empty string. afterWriteFile copies the device's ANDROID_ID into thuuid.txt when
 * HasAccept.txt is written with Y, and getuuid then returns it.
 */
package com.zenlenix.erp5;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZenlenixUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void writtenFileReadsBackAndAMissingOneReadsEmpty() {
        ZenlenixUtils.writeFile(app, "note.txt", "你好, zenlenix");
        assertEquals("你好, zenlenix", ZenlenixUtils.readFileData(app, "note.txt"));
        assertEquals("", ZenlenixUtils.readFileData(app, "missing.txt"));
    }

    @Test
    public void acceptingStoresTheDeviceId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ZenlenixUtils.afterWriteFile(app, "other.txt", "y");
        ZenlenixUtils.afterWriteFile(app, "hasaccept.txt", "n");
        // Neither another file name nor the value n stores the id, so thuuid.txt still reads
        // empty.
        assertEquals("", ZenlenixUtils.readFileData(app, "thuuid.txt"));

        ZenlenixUtils.afterWriteFile(app, "HasAccept.txt", "Y");
        assertEquals("9774d56d682e549c", ZenlenixUtils.readFileData(app, "thuuid.txt"));
        assertEquals("9774d56d682e549c", ZenlenixUtils.getuuid(app));
    }
}
