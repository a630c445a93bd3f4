// Stand-in for the packer-ng helper (not served here): only the members this app calls.
package com.mcxiaoke.packer.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * 从安装包的 APK Signing Block 中读出打包时写入的渠道；没有写入（或读不到安装包）时返回 null。
 */
public final class PackerNg {
    private static final int CHANNEL_BLOCK_ID = 0x7a786b21;
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;

    private static String sChannel;
    private static boolean sRead;

    private PackerNg() {
    }

    public static synchronized String getChannel(Context context) {
        if (!sRead) {
            sRead = true;
            ApplicationInfo info = context == null ? null : context.getApplicationInfo();
            sChannel = info == null || info.sourceDir == null ? null : readChannel(new File(info.sourceDir));
        }
        return sChannel;
    }

    static String readChannel(File apk) {
        if (!apk.isFile()) return null;
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long centralDirOffset = findCentralDirectoryOffset(file);
            if (centralDirOffset < 32) return null;
            // 签名块以 "APK Sig Block 42" 结尾，位于中央目录之前
            ByteBuffer footer = read(file, centralDirOffset - 24, 24);
            long blockSize = footer.getLong();
            if (footer.getLong() != APK_SIG_BLOCK_MAGIC_LO || footer.getLong() != APK_SIG_BLOCK_MAGIC_HI) return null;
            long blockStart = centralDirOffset - blockSize - 8;
            if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) return null;
            ByteBuffer pairs = read(file, blockStart + 8, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                if (length < 4 || length > pairs.remaining()) return null;
                int id = pairs.getInt();
                byte[] value = new byte[(int) (length - 4)];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) return parseChannel(new String(value, StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException ignored) {
            // 不是可读的安装包
        }
        return null;
    }

    /**
     * 值可以是 "channel=xxx" 形式的键值行，也可以直接是渠道名。
     */
    private static String parseChannel(String payload) {
        for (String line : payload.split("[\\n\\u0001\\u0002]")) {
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).trim().endsWith("channel")) {
                String channel = line.substring(eq + 1).trim();
                return channel.isEmpty() ? null : channel;
            }
        }
        String channel = payload.trim();
        return channel.isEmpty() || channel.contains("=") ? null : channel;
    }

    private static long findCentralDirectoryOffset(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < EOCD_MIN_SIZE) return -1;
        int maxCommentSize = (int) Math.min(0xffff, length - EOCD_MIN_SIZE);
        ByteBuffer tail = read(file, length - EOCD_MIN_SIZE - maxCommentSize, EOCD_MIN_SIZE + maxCommentSize);
        for (int i = tail.capacity() - EOCD_MIN_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE) {
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
