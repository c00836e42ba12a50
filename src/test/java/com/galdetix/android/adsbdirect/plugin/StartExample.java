package com.galdetix.android.adsbdirect.plugin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galdetix.android.cot.CotMapComponent;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.am;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.maps.coords.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the plug-in the way the map host does: the host's activity and map with the self marker
 * at -Dlat, -Dlon, the plug-in started and its toolbar item clicked, then the main loop run for
 * -Dseconds. It prints the map's items and the CoT events dispatched, and saves the pane as a PNG
 * (-Dpng). Not part of the test run; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    private static void print(ak group, String indent) {
        System.out.println(indent + "[" + group.getName() + "]");
        for (am item : group.getItems()) {
            System.out.println(indent + "  " + item);
        }
        for (ak child : group.getGroups()) {
            print(child, indent + "  ");
        }
    }

    @Test
    public void start() throws IOException {
        GeoPoint self = new GeoPoint(Double.parseDouble(System.getProperty("lat", "44.01")),
                Double.parseDouble(System.getProperty("lon", "-88.58")));
        PluginHarness host = new PluginHarness();
        host.mapView.getSelfMarker().setPoint(self);
        host.mapView.getMapController().panTo(self, false);
        host.lifecycle.onStart();
        host.openPane();
        host.runFor(1000 * Long.getLong("seconds", 10));

        System.out.println("Map items:");
        print(host.mapView.getRootGroup(), "  ");
        System.out.println("CoT events dispatched:");
        for (CotEvent event : CommsMapComponent.c().getDispatchedEvents()) {
            System.out.println("  " + event);
        }
        System.out.println("CoT events sent to the network:");
        for (CotEvent event : CotMapComponent.h().getSentEvents()) {
            System.out.println("  " + event);
        }

        View pane = (View) host.view(R.id.tools_pager).getParent();
        Bitmap bitmap = Bitmap.createBitmap(pane.getWidth(), pane.getHeight(), Bitmap.Config.ARGB_8888);
        pane.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/adsbdirect-pane.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Pane saved to " + png);
        host.stop();
    }
}
