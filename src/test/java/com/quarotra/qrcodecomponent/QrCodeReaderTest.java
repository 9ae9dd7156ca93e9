/*
 * Checks the markup's qrcode.read and qrcode.readAll calls from start to finish. A call starts the
 * scanner activity for a result; scan builds that scanner over a PNG named by a system property,
 * then feeds its result back to the host. The markup's onScan function stores the delivered text
 * in userVariable.scanned, which scan reads back.
 */
package com.quarotra.qrcodecomponent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnovex.contact.client.component.ComponentTestBase;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class QrCodeReaderTest extends ComponentTestBase {

    @Before
    public void start() throws Exception {
        // onScan copies its first argument into userVariable.scanned, so the scan result can be
        // read back as a plain script value.
        host = load("<function name=\"onScan\">userVariable.scanned = arg0</function>");
    }

    @After
    public void forgetThePicture() {
        // System properties live for the whole JVM, so clearing this one keeps a later test's
        // scanner from reading this picture.
        System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
    }

    /** The camera sees this picture in the scanner that the call started; its result reaches the host. */
    private String scan(String call, File picture, String mode) {
        run(call);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1511, started.requestCode);
        assertEquals(mode, started.intent.getStringExtra("SCAN_MODE"));
        // This is set before the scanner is built, so the scanner reads this file as its camera
        // image.
        System.setProperty(CaptureActivity.IMAGE_PROPERTY, picture.getPath());
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).create().get();
        // The scanner's result code and intent are handed to the host just as the system would
        // return an activity result.
        shadowOf(host).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return run("userVariable.scanned");
    }

    @Test
    public void markupGetsTheTextOfTheScannedQrCode() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("http://ca.contact.example/s?p=S1", BarcodeFormat.QR_CODE, 240, 240);
        // Modules set in the BitMatrix become black pixels and the rest become white, giving a
        // readable code at 240 x 240.
        File picture = png(data.getRoot(), "qr.png", 240, 240, (x, y) -> code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);

        assertEquals("http://ca.contact.example/s?p=S1", scan("qrcode.read('function.onScan')", picture, "QR_CODE_MODE"));
        assertEquals(1, MomlTestSupport.calls("onScan").size());
    }

    @Test
    public void aScanWithNoCodeGivesFail() throws Exception {
        File blank = png(data.getRoot(), "blank.png", 100, 100, (x, y) -> 0xFFFFFFFF);

        // A picture with no code in it still calls onScan, and passes "fail" as the text.
        assertEquals("fail", scan("qrcode.readAll('function.onScan')", blank, "ALL"));
    }
}
