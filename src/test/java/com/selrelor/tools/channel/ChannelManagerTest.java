package com.selrelor.tools.channel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.selroza.sdk.util.SdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void channelInTheSigningBlockIsReadFromTheInstalledApk() throws Exception {
        install(apk(signingBlock("huawei".getBytes(StandardCharsets.UTF_8))));
        assertEquals("huawei", SdkUtils.getChannelFromManager(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void apkWithoutSigningBlockGivesTheDefault() throws Exception {
        install(apk(new byte[0]));
        assertEquals("", ChannelManager.getInfo(RuntimeEnvironment.getApplication(), ""));
    }

    private void install(byte[] apk) throws Exception {
        File file = folder.newFile("game.apk");
        Files.write(file.toPath(), apk);
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().sourceDir = file.getPath();
    }

    /** A one-entry zip with block put just before its central directory. */
    private static byte[] apk(byte[] block) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[] {1, 2, 3});
            zip.closeEntry();
        }
        byte[] zip = out.toByteArray();
        // The zip has no comment: the central directory offset is at 6 bytes from the end.
        int centralDir = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(zip.length - 6);
        ByteBuffer apk = ByteBuffer.allocate(zip.length + block.length).order(ByteOrder.LITTLE_ENDIAN);
        apk.put(zip, 0, centralDir).put(block).put(zip, centralDir, zip.length - centralDir);
        apk.putInt(apk.capacity() - 6, centralDir + block.length);
        return apk.array();
    }

    /** An APK Signing Block holding one ID-value pair: the channel. */
    private static byte[] signingBlock(byte[] channel) {
        int pairs = 12 + channel.length;
        ByteBuffer block = ByteBuffer.allocate(8 + pairs + 24).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(pairs + 24).putLong(4 + channel.length).putInt(ChannelManager.CHANNEL_ID).put(channel);
        block.putLong(pairs + 24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        return block.array();
    }
}
