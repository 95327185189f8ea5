/*
 * Stand-in for an NFC tag (a device): a MIFARE Ultralight C tag whose memory, 4 bytes a page,
 * is held here, or a MIFARE Classic 1K tag (16 sectors of 4 blocks of 16 bytes, each opening to
 * key A). It answers the READ (four pages, or a block), WRITE (one page, or a block) and AUTH
 * commands that Android's MifareUltralight and MifareClassic send through the tag service, and
 * comes in an intent as Android's tag dispatch hands it to an app.
 */
package standin;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NfcTag implements InvocationHandler {
    private static final int PAGES = 48;
    public final byte[] memory;
    private final boolean classic;

    public NfcTag() {
        this(false);
    }

    public NfcTag(boolean classic) {
        this.classic = classic;
        memory = new byte[classic ? 1024 : PAGES * 4];
    }

    /** The intent of the tag coming into the phone's field. */
    public Intent intent() {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) (classic ? 0x08 : 0));
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{(byte) (classic ? 0x04 : 0x44), 0});
        int tech = classic ? TagTechnology.MIFARE_CLASSIC : TagTechnology.MIFARE_ULTRALIGHT;
        Bundle ultralight = new Bundle();
        ultralight.putBoolean(MifareUltralight.EXTRA_IS_UL_C, true);
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class}, this);
        Tag tag = new Tag(new byte[]{4, 1, 2, 3, 4, 5, 6}, new int[]{TagTechnology.NFC_A, tech},
                new Bundle[]{nfcA, ultralight}, 1, 0, service);
        // Robolectric's tag technologies connect without asking the tag: it comes selected as its kind
        tag.setConnectedTechnology(tech);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("transceive")) {
            return transceive((byte[]) args[1]);
        }
        Class<?> type = method.getReturnType();
        // present and up to date; everything else answers nothing
        return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
    }

    private synchronized TransceiveResult transceive(byte[] command) {
        int at = (command[1] & 0xff) * (classic ? 16 : 4);
        // Reads need no AUTH and any key A passes, unlike a real MIFARE Classic, which checks the
        // key and refuses blocks of sectors not authenticated.
        if (command[0] == 0x30 && at < memory.length) {
            byte[] data = new byte[16];
            for (int i = 0; i < data.length; i++) {
                data[i] = memory[(at + i) % memory.length];
            }
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, data);
        }
        if (classic && (command[0] == 0x60 || command[0] == (byte) 0xA0) && at < memory.length) {
            if (command[0] == (byte) 0xA0) {
                System.arraycopy(command, 2, memory, at, 16);
            }
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[0]);
        }
        if (command[0] == (byte) 0xA2 && at >= 16 && at < memory.length) {
            System.arraycopy(command, 2, memory, at, 4);
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[]{0x0A});
        }
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }
}
