package com.brilavex.verprocess.standin;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

/**
 * Stand-in for the host's NFC controller: it discovers a stand-in card as an NFC-B tag, connected the way
 * the system would leave it (Robolectric makes connect() a no-op).
 */
public class StandInNfc {

    public static Tag tag(StandInIdCard card) {
        Bundle extras = new Bundle();
        extras.putByteArray(NfcB.EXTRA_APPDATA, card.applicationData);
        extras.putByteArray(NfcB.EXTRA_PROTINFO, card.protocolInfo);
        Tag tag = new Tag(card.serialNumber, new int[]{TagTechnology.NFC_B}, new Bundle[]{extras}, 1, 0L, card);
        tag.setConnectedTechnology(TagTechnology.NFC_B);
        return tag;
    }

    public static Intent discovered(StandInIdCard card) {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag(card));
    }
}
