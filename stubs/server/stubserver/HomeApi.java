// Stand-in for the app's own server (which can't be had here), for runs and tests.
// This file holds the dashboard's feature card images (FeatureCard: server URL + the card's
// image path, "cards/{brandId}/<card>.png"), each a plain placeholder made here.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Reply;

/** The feature cards' images: one solid-colour PNG for every card path. */
final class HomeApi {

    private HomeApi() {
    }

    static void register(StubServer s) {
        s.on("GET", "cards/{brand}/{image}", r -> {
            if (!r.var("image").endsWith(".png")) throw new Fail(404, "404", "No such card image: " + r.path);
            return Reply.bytes("image/png", placeholder());
        });
    }

    static byte[] placeholder() throws IOException {
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x9E, 0x9E, 0x9E));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
