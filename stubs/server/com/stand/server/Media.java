// Stand-in for the app's backend: the protected play URLs (/pcs/play/...), the media they point at
// (a WAV tone generated here, served with Range support), generated cover images, captcha images
// and uploaded pictures.
package com.stand.server;

import com.google.gson.JsonObject;
import com.stand.server.StandInServer.Call;
import com.stand.server.StandInServer.Fail;
import com.stand.server.StandInServer.Flat;
import com.stand.server.StandInServer.Reply;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import static com.stand.server.Store.lng;
import static com.stand.server.Store.o;
import static com.stand.server.Store.str;

final class Media {

    /** Marks handlers that run outside the store lock (they only read). */
    interface Streaming extends StandInServer.Handler {
    }

    static final int RATE = 8000;
    static final int SAMPLE_SECONDS = 2;

    private Media() {
    }

    static void register(StandInServer s) {
        s.prefix("/pcs/play/lesson/audio/", c -> protectUrl(c, "lesson-audio", tail(c.path)));
        s.prefix("/pcs/play/lesson/video/", c -> protectUrl(c, "lesson-video", tail(c.path)));
        s.prefix("/pcs/play/book/audio/", c -> protectUrl(c, "book-audio", tail(c.path)));
        s.prefix("/media/", (Streaming) Media::media);
        s.prefix("/img/", (Streaming) Media::image);
        s.prefix("/captcha/", Media::captcha);
        s.prefix("/upload/", Media::upload);
        s.prefix("/download/", Media::apk);
    }

    static long tail(String path) {
        String t = path.substring(path.lastIndexOf('/') + 1);
        int dot = t.indexOf('.');
        return Long.parseLong(dot < 0 ? t : t.substring(0, dot));
    }

    /** Item for a media kind: a lesson or a book; -2002/-2003 when it is gone. */
    static JsonObject item(Store store, String kind, long id) {
        if (kind.startsWith("book")) {
            return store.get("books", "bookId", id, -2003, "该书已下架");
        }
        JsonObject lesson = store.get("lessons", "lessonId", id, -2002, "该课时已下架");
        if (kind.endsWith("video") ? !lesson.get("hasVideo").getAsBoolean() : !lesson.get("hasAudio").getAsBoolean()) {
            throw new Fail(-2004, "该课时没有此媒体");
        }
        return lesson;
    }

    static boolean allowed(Store store, JsonObject user, String kind, JsonObject item) {
        return kind.startsWith("book") ? store.canPlayBook(user, item) : store.canPlayLesson(user, item);
    }

    /** The signed URL of a media file; an unsigned one plays only the sample. */
    static String url(Call c, String kind, long id, long uid, boolean full) {
        String path = "/media/" + kind + "/" + id + ".wav";
        if (!full) {
            return c.base + path;
        }
        return c.base + path + "?uid=" + uid + "&sign=" + c.store.sign(kind + "/" + id + "/" + uid);
    }

    /** ProtectUrlBean: flat fields (durations in ms, lengths in bytes); url/fileId point at this server's media. */
    static Object protectUrl(Call c, String kind, long id) {
        JsonObject user = c.user();
        long uid = lng(user, "uid");
        JsonObject item = item(c.store, kind, id);
        boolean full = allowed(c.store, user, kind, item);
        long seconds = Math.max(1, lng(item, "duration") / 1000);
        long total = wavLength(seconds);
        String url = url(c, kind, id, uid, full);
        JsonObject f = o("albumId", kind.startsWith("book") ? id : lng(item, "courseId"),
                "sampleDuration", full ? 0 : Math.min(SAMPLE_SECONDS, seconds) * 1000,
                "sampleLength", full ? 0 : wavLength(Math.min(SAMPLE_SECONDS, seconds)),
                "uid", uid, "buyKey", full ? c.store.sign(kind + "/" + id + "/" + uid) : "",
                "seed", (int) (id % 1000), "domain", c.base, "duration", seconds * 1000, "apiVersion", "1.0",
                "totalLength", total, "title", str(item, "title"),
                "ep", url.substring(url.indexOf("/media/")), "fileId", url.substring(url.indexOf("/media/")),
                "url", url, "isAuthorized", full);
        if ("1".equals(c.s("dl")) && !full) {
            throw new Fail(-1, "购买后才能下载");
        }
        return new Flat(f);
    }

    /** /media/<kind>/<id>.wav: the whole tone when signed for the user (or the item is free), else the sample. */
    static Object media(Call c) {
        String[] parts = c.path.split("/");
        if (parts.length != 4) {
            throw new Fail(-1, "no such media");
        }
        String kind = parts[2];
        long id = tail(c.path);
        JsonObject item;
        synchronized (c.store) {
            item = item(c.store, kind, id);
        }
        long seconds = Math.max(1, lng(item, "duration") / 1000);
        long uid = c.l("uid", 0);
        boolean full = uid > 0 && c.store.sign(kind + "/" + id + "/" + uid).equals(c.s("sign"));
        if (!full) {
            synchronized (c.store) {
                full = allowed(c.store, c.userOrNull(), kind, item);
            }
        }
        // Video lessons are served as the same WAV tone too: a valid MP4 is not generated here.
        byte[] wav = wav(full ? seconds : Math.min(SAMPLE_SECONDS, seconds), 330 + (id % 7) * 55);
        return ranged(c, wav, "audio/wav");
    }

    static long wavLength(long seconds) {
        return 44 + seconds * RATE * 2;
    }

    /** 16-bit mono PCM WAV of a sine tone, fading in and out. */
    static byte[] wav(long seconds, double freq) {
        int samples = (int) (seconds * RATE);
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        int fade = RATE / 20;
        for (int i = 0; i < samples; i++) {
            double env = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            b.putShort((short) (Math.sin(2 * Math.PI * freq * i / RATE) * 12000 * env));
        }
        return b.array();
    }

    /** Serves bytes with HTTP Range support (bytes=a-b, a-, -n). */
    static Reply ranged(Call c, byte[] data, String type) {
        Reply r = new Reply();
        r.headers.put("Content-Type", type);
        r.headers.put("Accept-Ranges", "bytes");
        String range = c.header("Range");
        if (range == null || !range.startsWith("bytes=")) {
            r.body = data;
            return r;
        }
        String spec = range.substring(6).split(",")[0].trim();
        int dash = spec.indexOf('-');
        long start;
        long end;
        try {
            if (dash == 0) {
                start = Math.max(0, data.length - Long.parseLong(spec.substring(1)));
                end = data.length - 1;
            } else {
                start = Long.parseLong(spec.substring(0, dash));
                end = dash == spec.length() - 1 ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(spec.substring(dash + 1)));
            }
        } catch (NumberFormatException e) {
            start = data.length;
            end = -1;
        }
        if (start >= data.length || end < start) {
            r.status = 416;
            r.headers.put("Content-Range", "bytes */" + data.length);
            return r;
        }
        r.status = 206;
        r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        r.body = java.util.Arrays.copyOfRange(data, (int) start, (int) end + 1);
        return r;
    }

    /** /img/<kind>/<id>.png: a plain cover in a colour of its own (an uploaded avatar when there is one). */
    static Object image(Call c) throws IOException {
        String[] parts = c.path.split("/");
        String kind = parts.length > 2 ? parts[2] : "x";
        long id = tail(c.path);
        if ("avatar".equals(kind)) {
            byte[] up;
            synchronized (c.store) {
                up = c.store.uploads.get("avatar/" + id);
            }
            if (up != null) {
                return ranged(c, up, "image/png");
            }
        }
        boolean wide = kind.startsWith("big") || "slide".equals(kind) || "banner".equals(kind);
        BufferedImage img = new BufferedImage(wide ? 320 : 160, wide ? 160 : 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = ((kind.hashCode() * 31 + id * 97) % 360 + 360) % 360 / 360f;
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.8f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        return ranged(c, png(img), "image/png");
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** /captcha/<codeId>.png: the digits of the captcha issued under codeId. */
    static Object captcha(Call c) throws IOException {
        String codeId = c.path.substring(c.path.lastIndexOf('/') + 1).replace(".png", "");
        String text = c.store.captchas.get(codeId);
        if (text == null) {
            throw new Fail(-1, "验证码不存在");
        }
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEE, 0xF2, 0xF7));
        g.fillRect(0, 0, 120, 48);
        g.setColor(new Color(0x22, 0x33, 0x66));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
        g.drawString(text, 16, 36);
        g.dispose();
        return ranged(c, png(img), "image/png");
    }

    /** /upload/<n>.png: a picture posted through uploadPic or updateAvatar. */
    static Object upload(Call c) {
        byte[] data = c.store.uploads.get("upload/" + tail(c.path));
        if (data == null) {
            throw new Fail(-1, "图片不存在");
        }
        return ranged(c, data, "image/png");
    }

    /** /download/app-<version>.apk: the package the version check offers (a stand-in body: the app stores it and hands it to the installer). */
    static Object apk(Call c) {
        return ranged(c, ("stand-in package " + c.path).getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive");
    }
}
