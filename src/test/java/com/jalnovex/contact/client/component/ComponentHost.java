package com.jalnovex.contact.client.component;

import android.content.Intent;
import android.os.Bundle;

import com.jalnovex.contact.client.JalnovexApplication;
import com.quarotra.qrcodecomponent.QrCodeReader;

import org.fenmevex.moml.MomlTestSupport;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Registers the components of issue 8 as MainActivity does (object components with the activity as
 * userObj, CROP with the activity, DRAG with the MOMLView) and forwards activity results as it does,
 * without MainActivity's own start-up load of the client document from its fixed host.
 */
public class ComponentHost extends MOMLFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JalnovexApplication.setCurrentActivity(this);
        JalnovexApplication.setMainActivity(this);
        getMomlView().registerObjectComponent(CertObjectComponent.class.getName(), "yooiccert", "object", this);
        getMomlView().registerObjectComponent(Contact.class.getName(), "contact", "object", this);
        getMomlView().registerObjectComponent(EmailLogin.class.getName(), "emailLogin", "object", this);
        getMomlView().registerObjectComponent(MultiPhotos.class.getName(), "multiPhotos", "object", this);
        getMomlView().registerObjectComponent(Util.class.getName(), "util", "object", this);
        getMomlView().registerObjectComponent(AppsViewer.class.getName(), "appsviewer", "object", this);
        CropImage.register(getMomlView(), this);
        getMomlView().registerUIComponent(CropView.class.getName(), "CROP", "WINDOW", this);
        getMomlView().registerUIComponent(DragContainer.class.getName(), "DRAG", "WINDOW", getMomlView());
        QrCodeReader.register(getMomlView(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        QrCodeReader.onActivityResult(this, requestCode, resultCode, data);
        CropImage.onActivityResult(this, requestCode, resultCode, data);
        MultiPhotos.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Serves the markup (the body of a moml document) as /app.xml and loads it into a new host. */
    public static ComponentHost load(File data, StubServer server, String markup) throws IOException {
        MomlTestSupport.write(data, "app.xml", "<moml>" + markup + "</moml>");
        ComponentHost host = Robolectric.buildActivity(ComponentHost.class).setup().get();
        MomlTestSupport.load(host, server.url("/app.xml"));
        return host;
    }

    /** Runs script on the document's root, as markup does. */
    public String run(String script) {
        return getMomlView().getRoot().runScript(script);
    }

    /** Writes a PNG picture whose pixel (x, y) has colour.applyAsInt(x, y). */
    public static File png(File dir, String name, int width, int height, IntBinaryOperator colour) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour.applyAsInt(x, y));
            }
        }
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }
}
