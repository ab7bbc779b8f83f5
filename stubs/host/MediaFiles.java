/*
 * Host part, not app code: makes the music that the runs use, in a folder laid out as
 * <artist>/<album>/<nn title>.wav with a cover.png per album: short sine tones, written here. The
 * MediaStore stand-in scans it as the phone's music, and the DLNA media server of the runs serves
 * it. Usage: java host.MediaFiles <folder>; it leaves a folder that already has music alone.
 * install() makes it and registers the MediaStore stand-in with Robolectric.
 */
package host;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;

public final class MediaFiles {
    private static final int RATE = 8000;
    private static final String[][] TRACKS = {
        {"Ada Lovelace Band", "Engines", "01 Parade", "2"},
        {"Ada Lovelace Band", "Notes", "01 Evening Tide", "3"},
        {"The Testers", "First Light", "01 Morning Song", "3"},
        {"The Testers", "First Light", "02 Paris Walk", "2"},
    };

    private MediaFiles() {
    }

    public static void main(String[] args) throws IOException {
        make(new File(args.length > 0 ? args[0] : "target/media"));
    }

    /** The phone's music: the folder that the MediaStore stand-in scans, and the stand-in. */
    public static void install() {
        try {
            make(new File(System.getProperty("media.dir", "target/media")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    public static File make(File root) throws IOException {
        if (root.isDirectory()) {
            try (Stream<Path> files = Files.walk(root.toPath(), 3)) {
                if (files.anyMatch(file -> file.toString().endsWith(".wav"))) {
                    return root;
                }
            }
        }
        int n = 0;
        for (String[] t : TRACKS) {
            File album = new File(new File(root, t[0]), t[1]);
            album.mkdirs();
            writeTone(new File(album, t[2] + ".wav"), 330 + 110 * n++, Integer.parseInt(t[3]));
            File cover = new File(album, "cover.png");
            if (!cover.exists()) {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Color color = Color.getHSBColor(n / 5f, 0.6f, 0.8f);
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 64; y++) {
                        image.setRGB(x, y, color.getRGB());
                    }
                }
                ImageIO.write(image, "png", cover);
            }
        }
        return root;
    }

    /** A 16-bit mono PCM WAV file holding a sine tone. */
    private static void writeTone(File file, int hertz, int seconds) throws IOException {
        int samples = RATE * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(RATE));
            out.writeInt(Integer.reverseBytes(RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * hertz * i / RATE))));
            }
        }
    }
}
