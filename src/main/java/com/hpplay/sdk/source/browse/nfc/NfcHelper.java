/*
 * Reads and writes a short GBK text on MIFARE NFC tags for an Android activity, and turns the
 * tag's text into a query URL. The caller first runs checkNfc to look up the adapter. It then
 * pairs enableForeground and disableForeground around the activity's active period, so discovered
 * tags come back to it as intents. Those intents go to readTagData, buildQrUrl, writeCard or the
 * diagnostic readCard. Ultralight tags hold the text from page 4 onward, ended by a NUL. Classic
 * tags hold it in the first sector, counting from 1, that one of three well-known keys opens; the
 * shared currentSector field carries that choice between calls.
 */
package com.hpplay.sdk.source.browse.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.provider.Settings;
import android.text.TextUtils;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class NfcHelper {
    private static final String TAG = "NFCHelper";
    /**
     * Set only by checkNfc and stays null on devices without NFC, so the foreground dispatch
     * methods do nothing until checkNfc has run on an NFC device.
     */
    private NfcAdapter adapter = null;
    private static NfcHelper instance;
    /**
     * Sector last chosen by readClassic or writeClassic, starting at 1. If no sector authenticates
     * in readClassic, the value left by the previous call is read.
     */
    private short currentSector = 1;
    /**
     * Prefix for buildQrUrl. It already ends with '?', so the parameters are appended directly.
     */
    private String qrBaseUrl = "http://cdn.example/release/out/weixin.html?";
    /**
     * Held only for callers through the getter and setter; nothing else in this class reads it.
     */
    private LelinkServiceInfo serviceInfo;

    /**
     * Creates the instance on the first call and returns the same one afterwards, so the adapter
     * and currentSector are shared by every caller.
     */
    public static NfcHelper getInstance() {
        if (instance == null) {
            instance = new NfcHelper();
        }
        return instance;
    }

    /**
     * When NFC exists but is switched off, opens the system NFC settings screen; the user must
     * turn it on, and nothing here waits for that.
     */
    public void checkNfc(Activity activity) {
        adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                activity.startActivity(intent);
            }
        }
    }

    public void enableForeground(Activity activity) {
        if (adapter != null) {
            // The pending intent targets the activity's own class, so each discovered tag is
            // delivered back to that same activity as a new intent.
            PendingIntent pt = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()), 0);
            IntentFilter[] filter = new IntentFilter[]{
                    new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
                    new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
            // Passing null tech lists means only the NDEF and tag discovered actions filter what
            // is dispatched here.
            adapter.enableForegroundDispatch(activity, pt, filter, null);
        }
    }

    public void disableForeground(Activity activity) {
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * Diagnostic dump: logs the card type, its size and every readable block of every sector,
     * including sector 0, and returns nothing.
     */
    public void readCard(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return;
        }
        // MifareClassic.get returns null for tags without that technology. The null connect call
        // then throws, and that is caught and logged below.
        MifareClassic mifareClassic = MifareClassic.get(tag);
        String[] techList = tag.getTechList();
        for (String tech : techList) {
            LeLog.i(TAG, tech);
        }
        try {
            mifareClassic.connect();
            int type = mifareClassic.getType();// 获取MifareClassic卡片类型
            int sectorCount = mifareClassic.getSectorCount();// 获取TAG中包含的扇区数
            String typeS = "";
            // Any other type value leaves typeS empty.
            switch (type) {
                case MifareClassic.TYPE_CLASSIC:
                    typeS = "TYPE_CLASSIC";
                    break;
                case MifareClassic.TYPE_PLUS:
                    typeS = "TYPE_PLUS";
                    break;
                case MifareClassic.TYPE_PRO:
                    typeS = "TYPE_PRO";
                    break;
                case MifareClassic.TYPE_UNKNOWN:
                    typeS = "TYPE_UNKNOWN";
                    break;
            }
            String meta = "卡片类型：" + typeS + "\n共" + sectorCount + "个扇区\n共"
                    + mifareClassic.getBlockCount() + "个块\n存储空间: " + mifareClassic.getSize() + "B\n";

            for (int j = 0; j < sectorCount; j++) {
                if (authenticateSector(mifareClassic, j)) {
                    meta += "Sector " + j + ":验证成功\n";
                    int bCount = mifareClassic.getBlockCountInSector(j);
                    // sectorToBlock gives the first absolute block of the sector. For example,
                    // sector 2 on a card with 4 blocks per sector starts at block 8, and blocks 8
                    // to 11 are read.
                    int bIndex = mifareClassic.sectorToBlock(j);
                    for (int i = 0; i < bCount; i++) {
                        byte[] data = mifareClassic.readBlock(bIndex);
                        meta += "Block " + bIndex + " : "
                                + new String(data, Charset.forName("GBK")) + "\n";
                        bIndex++;
                    }
                } else {
                    meta += "Sector " + j + ":验证失败\n";
                }
            }
            LeLog.i(TAG, "read result:" + meta);
        } catch (Exception e) {
            LeLog.w(TAG, e);
        } finally {
            if (mifareClassic != null) {
                try {
                    mifareClassic.close();
                } catch (IOException e) {
                    LeLog.w(TAG, e);
                }
            }
        }
    }

    /**
     * The first tech entry that names Ultralight or Classic picks the reader. Returns null when no
     * entry matches or the read fails. The text ends at the first NUL; the padding and any older
     * bytes after it are dropped.
     */
    public String readTagData(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) return null;
        String tagData = null;
        String[] techList = tag.getTechList();
        for (String tech : techList) {
            LeLog.i(TAG, tech);
            if (tech.contains(MifareUltralight.class.getSimpleName())) {
                tagData = readUltralight(tag);
                break;
            } else if (tech.contains(MifareClassic.class.getSimpleName())) {
                tagData = readClassic(tag);
                break;
            }
        }
        // Cutting at the first NUL removes the terminator and padding that the write methods add
        // after the text.
        int end = tagData == null ? -1 : tagData.indexOf('\0');
        if (end >= 0) {
            tagData = tagData.substring(0, end);
        }
        return tagData;
    }

    private String readUltralight(Tag tag) {
        MifareUltralight mifareUlTag = MifareUltralight.get(tag);
        try {
            mifareUlTag.connect();

            // Seven reads of 16 bytes each fill the 112 bytes. For example, i = 1 reads pages 4 to
            // 7 into bytes 0 to 15, and i = 7 reads pages 28 to 31 into bytes 96 to 111.
            byte[] dataAll = new byte[112];
            for (int i = 1; i < 8; i++) {
                byte[] data = mifareUlTag.readPages(i * 4);// 读取16个字节（4页）
                int len = data.length;
                // len * i - len is the offset (i - 1) * len, so each 16-byte read lands right
                // after the previous one.
                System.arraycopy(data, 0, dataAll, len * i - len, len);
            }
            String s = new String(dataAll, Charset.forName("GBK"));
            LeLog.i(TAG, "一共读取到112个字节，读取到数据：" + s);
            return s;
        } catch (IOException ioe) {
            LeLog.w(TAG, ioe);
            return null;
        } finally {
            try {
                mifareUlTag.close();
            } catch (IOException e) {
                LeLog.w(TAG, e);
            }
        }
    }

    private String readClassic(Tag tag) {
        LeLog.i(TAG, "readMifareClassicData: start");
        MifareClassic mifareClassic = MifareClassic.get(tag);
        StringBuffer result = new StringBuffer();
        try {
            mifareClassic.connect();
            int sectorCount = mifareClassic.getSectorCount();// 获取TAG中包含的扇区数
            // The search starts at sector 1 and stops at the first sector that authenticates, the
            // same rule writeClassic uses, so both reach the same sector.
            for (int i = 1; i < sectorCount; i++) {
                if (authenticateSector(mifareClassic, i)) {
                    currentSector = (short) i;
                    LeLog.i(TAG, "扇区" + currentSector + "验证成功");
                    break;
                }
                LeLog.i(TAG, "扇区" + i + "验证失败");
            }
            int blockCount = mifareClassic.getBlockCountInSector(currentSector);
            int bIndex = mifareClassic.sectorToBlock(currentSector);
            // blockCount - 1 skips the sector trailer. A 4-block sector yields 3 blocks, or 48
            // bytes of text including any zero padding.
            for (int j = 0; j < blockCount - 1; j++) {
                byte[] data = mifareClassic.readBlock(bIndex);
                String s = new String(data, Charset.forName("GBK"));
                result.append(s);
                bIndex++;
            }
        } catch (Exception e) {
            // After a failure, whatever blocks were already appended are still returned, possibly
            // an empty string, rather than null.
            LeLog.w(TAG, "读取数据失败！");
        } finally {
            try {
                mifareClassic.close();
            } catch (IOException e) {
                LeLog.w(TAG, "IOException while closing MifareClassic...", e);
            }
        }
        LeLog.i(TAG, "读取的数据：" + result.toString());
        return result.toString();
    }

    /**
     * Expects text of at least four fields separated by single spaces, for example "a b c d",
     * which yields the base URL followed by "cname=a&ip=b&remotePort=c&deviceName=d". Fewer fields
     * throw, and the exception is caught, so null is returned. The values are appended without URL
     * encoding.
     */
    public String buildQrUrl(Intent intent) {
        String qrUrl = null;
        try {
            StringBuffer builder = new StringBuffer(qrBaseUrl);
            String nfcData = readTagData(intent);
            if (!TextUtils.isEmpty(nfcData)) {
                String[] params = nfcData.split(" ");
                qrUrl = builder.append("cname=").append(params[0])
                        .append("&ip=").append(params[1])
                        .append("&remotePort=").append(params[2])
                        .append("&deviceName=").append(params[3])
                        .toString();
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
        return qrUrl;
    }

    public boolean writeCard(Intent intent, String data) {
        boolean result = false;
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // A missing tag or null data returns false without touching the tag. A tag with neither
        // matching technology also falls through to false.
        if (tag == null || data == null) return result;
        String[] techList = tag.getTechList();
        for (String tech : techList) {
            LeLog.i(TAG, tech);
            if (tech.contains(MifareUltralight.class.getSimpleName())) {
                return writeUltralight(tag, data);
            } else if (tech.contains(MifareClassic.class.getSimpleName())) {
                return writeClassic(tag, data);
            }
        }
        return result;
    }

    /**
     * Writes the GBK bytes and a NUL that ends the text 4 per page from page 4, zero-padding the
     * last page, so older bytes past it are not read as text.
     */
    private boolean writeUltralight(Tag tag, String data) {
        LeLog.i(TAG, "wirteMifareUltralightData: start content =" + data);
        boolean result = false;
        MifareUltralight ultralight = MifareUltralight.get(tag);
        try {
            ultralight.connect();
            LeLog.i(TAG, data + " 开始写入..");
            // The NUL is added before encoding, so it is counted in length, and readTagData stops
            // at it.
            byte[] bytes = (data + "\0").getBytes(Charset.forName("GBK"));
            int length = bytes.length;
            // For example, 10 bytes (9 of text and the NUL) give page = 3 and pY = 2. Pages 4 and 5
            // are full, and page 6 holds 2 bytes plus 2 zeros.
            int page = length / 4;
            int pY = length % 4;
            if (pY != 0) page = page + 1;//每页只能写四个字节，如果不能整除，需要递进
            LeLog.i(TAG, "总共" + length + "个字节，每次写入4个字节,需要写入" + page + " 次");
            // Page 4 is where readUltralight starts reading, so written text lines up with what is
            // read back.
            int currentPage = 4;
            for (int i = 0; i < page; i++) {
                //如果是最后一页且页数不是整除，只截取对应位数的字节出来写入
                byte[] b = i == page - 1 ? pY == 0 ? copyBytes(bytes, i * 4, 4) : copyBytes(bytes, i * 4, pY) : copyBytes(bytes, i * 4, 4);
                //如果字节不到4个再加上空的字节
                if (b.length != 4) {
                    // Only the last chunk can be shorter than 4 bytes. It is copied into a 4-byte
                    // array whose remaining bytes are zero, because writePage takes a full page.
                    byte[] b4 = new byte[4];
                    System.arraycopy(b, 0, b4, 0, b.length);
                    int l = 4 - b.length;
                    byte[] b2 = new byte[l];
                    for (int k = 0; k < l; k++) b2[k] = 0;
                    System.arraycopy(b2, 0, b4, b.length, b2.length);
                    b = b4;
                }
                ultralight.writePage(currentPage, b);
                LeLog.i(TAG, "Page " + currentPage++ + " 第" + i + " 次写入" + new String(b, Charset.forName("GBK")));
            }
            // Empty data writes one page of zeros, which clears the text.
            result = true;
        } catch (IOException ioe) {
            LeLog.w(TAG, ioe);
        } finally {
            try {
                ultralight.close();
            } catch (IOException e) {
                LeLog.w(TAG, e);
            }
        }
        return result;
    }

    /**
     * Writes only the first sector from 1 upward that authenticates, the one readClassic reads;
     * the other sectors are left as they are.
     */
    private boolean writeClassic(Tag tag, String data) {
        // Unlike writeUltralight, no NUL is appended here; writeSector's zero padding ends the
        // text instead.
        LeLog.i(TAG, "writeMifareClassicData: streart content =" + data);
        boolean result = false;
        if (tag != null) {
            MifareClassic classic = MifareClassic.get(tag);
            try {
                classic.connect();
                int allSector = classic.getSectorCount();
                LeLog.i(TAG, "writeMifareClassicData: allSector =" + allSector);
                // Sector 0 is skipped, matching readClassic.
                for (int i = 1; i < allSector; i++) {
                    currentSector = (short) i;
                    if (authenticateSector(classic, currentSector)) {
                        LeLog.i(TAG, "扇区" + currentSector + "验证通过");
                        byte[] writeData = data.getBytes(Charset.forName("GBK"));
                        LeLog.i(TAG, "writeMifareClassicData: data lenght =" + writeData.length);
                        result = writeSector(classic, writeData, currentSector);
                        LeLog.i(TAG, "写入数据：" + new String(writeData, Charset.forName("GBK")) + " " + result);
                        break;
                    } else {
                        LeLog.i(TAG, "扇区" + currentSector + "验证失败");
                        currentSector = (short) (currentSector + 1);
                        LeLog.i(TAG, "扇区" + currentSector + "继续写入数据...");
                    }
                }
            } catch (Exception ioe) {
                LeLog.i(TAG, "写入数据失败！");
                LeLog.w(TAG, "IOException while write MifareClassic...", ioe);
            } finally {
                try {
                    classic.close();
                } catch (IOException e) {
                    LeLog.w(TAG, "IOException while closing MifareClassic...", e);
                }
            }
        } else {
            LeLog.i(TAG, "设备与nfc卡连接断开，请重新连接...");
        }
        LeLog.i(TAG, "writeMifareClassicData: result =" + result);
        return result;
    }

    /**
     * Tries key A with the default, MAD and NFC Forum keys in that order and returns true at the
     * first that opens the sector. An IOException counts as denied, so the caller simply moves on
     * to the next sector.
     */
    private boolean authenticateSector(MifareClassic mTag, int sector) {
        boolean result = false;
        try {
            //Step 1: Try to authorize current sector with DEFAULT KEY A
            if (mTag.authenticateSectorWithKeyA(sector, MifareClassic.KEY_DEFAULT)) {
                LeLog.i(TAG, "Authorization granted to sector with DEFAULT keyA");
                result = true;
            }
            //Step 2: Try to authorize current sector with MAD KEY A
            else if (mTag.authenticateSectorWithKeyA(sector, MifareClassic.KEY_MIFARE_APPLICATION_DIRECTORY)) {
                LeLog.i(TAG, "Authorized sector with MAD keyA");
                result = true;
            }
            //Step 3: Try to authorize current sector with NFC keyA
            else if (mTag.authenticateSectorWithKeyA(sector, MifareClassic.KEY_NFC_FORUM)) {
                LeLog.i(TAG, "Authorization granted to sector with NFC_FORUM keyA");
                result = true;
            } else {
                LeLog.i(TAG, "Authorization denied ");
            }
        } catch (IOException e) {
            LeLog.w(TAG, "IOException while authenticateSectorWithKey MifareClassic...", e);
        }
        return result;
    }

    /**
     * Writes every block of the sector but its trailer from the first block, zero-padded past the
     * data, so a shorter text leaves no older bytes behind. Returns true only if every block write
     * succeeded.
     */
    private boolean writeSector(MifareClassic mTag, byte[] writeData, int sectorIndex) {
        boolean result = false;
        // sectorToBlock gives the sector's first block. For example, sector 1 on a 1K card starts
        // at block 4, with blocks 4 to 6 for data and 7 as the trailer.
        int iSectorBlockIndex = mTag.sectorToBlock(sectorIndex);
        // The last block of the sector is the trailer holding the keys and access bits, so it is
        // never written, and data longer than the other blocks is not written at all.
        int iCurBlocksNeeded = mTag.getBlockCountInSector(sectorIndex) - 1;
        if (writeData.length > iCurBlocksNeeded * MifareClassic.BLOCK_SIZE) {
            LeLog.i("NfcWrite", "写入的数据大于扇区容量！");
        } else {
            // Arrays.copyOf pads with zeros up to the full data area. For example, 20 bytes become
            // 48 in a 4-block sector, written as three 16-byte blocks.
            writeData = Arrays.copyOf(writeData, iCurBlocksNeeded * MifareClassic.BLOCK_SIZE);
            for (int iIndex = 0; iIndex < iCurBlocksNeeded; iIndex++) {
                byte[] iCurLinevalues = copyBytes(writeData, iIndex * MifareClassic.BLOCK_SIZE, MifareClassic.BLOCK_SIZE);
                try {
                    mTag.writeBlock(iSectorBlockIndex, iCurLinevalues);
                    iSectorBlockIndex++;
                    result = true;
                } catch (IOException e) {
                    LeLog.w(TAG, "IOException while writeMifareClassicBarCode MifareClassic...", e);
                    // A failed block stops the write at once. Blocks already written keep the new
                    // bytes, and the rest keep the old ones.
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * Throws if iStart + iLength exceeds the source length. Every caller stays inside the array,
     * because of the page count in writeUltralight and the padding in writeSector.
     */
    private byte[] copyBytes(byte[] byteSource, int iStart, int iLength) {
        byte[] bylengthRet = new byte[iLength];
        System.arraycopy(byteSource, iStart, bylengthRet, 0, iLength);
        return bylengthRet;
    }

    public LelinkServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(LelinkServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }
}
