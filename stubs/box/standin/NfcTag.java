/*
 * Stand-in for an NFC tag (a device): a MIFARE Ultralight C tag whose memory, 4 bytes a page,
 * is held here. It answers the READ (four pages) and WRITE (one page) commands that Android's
 * MifareUltralight sends through the tag service, and comes in an intent as Android's tag
 * dispatch hands it to an app.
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
    public final byte[] memory = new byte[PAGES * 4];

    /** The intent of the tag coming into the phone's field. */
    public Intent intent() {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0});
        Bundle ultralight = new Bundle();
        ultralight.putBoolean(MifareUltralight.EXTRA_IS_UL_C, true);
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class}, this);
        Tag tag = new Tag(new byte[]{4, 1, 2, 3, 4, 5, 6}, new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT},
                new Bundle[]{nfcA, ultralight}, 1, 0, service);
        // Robolectric's tag technologies connect without asking the tag: it comes selected as an Ultralight
        tag.setConnectedTechnology(TagTechnology.MIFARE_ULTRALIGHT);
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
        int at = (command[1] & 0xff) * 4;
        if (command[0] == 0x30 && at < memory.length) {
            byte[] data = new byte[16];
            for (int i = 0; i < data.length; i++) {
                data[i] = memory[(at + i) % memory.length];
            }
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, data);
        }
        if (command[0] == (byte) 0xA2 && at >= 16 && at < memory.length) {
            System.arraycopy(command, 2, memory, at, 4);
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[]{0x0A});
        }
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }
}
