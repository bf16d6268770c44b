/*
 * unzip writes every entry under the target directory. roomDataOf turns an unpacked directory into
 * room data whose signal files point at local files. The task runs both in turn and reports an I/O
 * failure as an LPError, and PrepareSignalTask and FakeUnzipSignalTask reuse the two static
 * helpers.
 */
package com.ixtavan.player.playback.dataloader;

import com.ixtavan.player.playback.bean.PBRoomData;
import com.baijiahulian.livecore.context.LPError;
import com.baijiahulian.livecore.utils.LPSDKTaskQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded class package into a directory. The package holds the signal file
 * (all.json), the expression list (expression.json) and the expression images (expression/).
 */
public class UnzipSignalTask extends LPSDKTaskQueue.TaskItem<PBRoomData> {
    static final String SIGNAL_FILE = "all.json";

    private String zipFile;
    private File destDir;

    public UnzipSignalTask(String zipFile, File destDir) {
        super(null);
        this.zipFile = zipFile;
        this.destDir = destDir;
    }

    @Override
    public void run() {
        try {
            unzip(new File(zipFile), destDir);
            setResult(roomDataOf(destDir, new File(destDir, SIGNAL_FILE)));
        } catch (IOException e) {
            setError(new LPError(-1, "unzip failed: " + e.getMessage()));
        }
    }

    static void unzip(File zip, File destDir) throws IOException {
        destDir.mkdirs();
        // The trailing separator stops a sibling such as /x/room1 from matching /x/room.
        String root = destDir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // An entry like ../other.json resolves outside the target and aborts the whole
                // unzip, possibly after earlier entries were written.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Needed when a file entry comes before, or without, an entry for its directory.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // ZipInputStream reads only to the end of the current entry, so the buffer is
                    // reused entry by entry.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /** The room data of an unpacked package: the signal file and, when there, the expressions. */
    static PBRoomData roomDataOf(File dir, File signalFile) {
        PBRoomData data = new PBRoomData();
        data.signal = new PBRoomData.Signal();
        data.signal.all = localFile(signalFile);
        File expression = new File(dir, "expression.json");
        // The expression list and the image directory are optional; when absent, their fields stay
        // null.
        if (expression.isFile()) {
            data.signal.expression = localFile(expression);
        }
        File expressionDir = new File(dir, "expression");
        if (expressionDir.isDirectory()) {
            data.signal.expressionDir = localFile(expressionDir);
        }
        return data;
    }

    /**
     * Sets only the local file; url stays null.
     */
    private static PBRoomData.SignalFile localFile(File file) {
        PBRoomData.SignalFile signalFile = new PBRoomData.SignalFile();
        signalFile.localFile = file;
        return signalFile;
    }
}
