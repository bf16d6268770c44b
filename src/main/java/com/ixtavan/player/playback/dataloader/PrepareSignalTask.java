/*
 * Works in two ways, both through prepare. As a task in an LPSDKTaskQueue chain it takes the room
 * data from the previous task, and through getPrepareSignalTaskObserver it takes the data
 * directly. prepare swaps a zipped signal file for the unpacked one, then hands the parsed lines
 * to the engine in file order.
 */
package com.ixtavan.player.playback.dataloader;

import com.ixtavan.player.playback.bean.PBRoomData;
import com.ixtavan.player.sae.SAEngine;
import com.baijiahulian.livecore.context.LPError;
import com.baijiahulian.livecore.utils.LPSDKTaskQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Reads the room's signal file (one recorded message, a JSON object, per line) into the engine.
 * A signal file that came as a package is unpacked first, into the room's directory under dir.
 */
public class PrepareSignalTask extends LPSDKTaskQueue.TaskItem<PBRoomData> {
    private SAEngine engine;
    private String dir;
    private long roomId;

    public PrepareSignalTask(SAEngine engine, String dir, long roomId) {
        super(null);
        this.engine = engine;
        this.dir = dir;
        this.roomId = roomId;
    }

    @Override
    public void run() {
        // Relies on the previous task having set a PBRoomData result.
        PBRoomData data = (PBRoomData) getPreviousTaskItem().getResult();
        try {
            prepare(data);
            setResult(data);
        } catch (IOException | RuntimeException e) {
            setError(new LPError(-1, "bad signal file: " + e.getMessage()));
        }
    }

    public Observable<PBRoomData> getPrepareSignalTaskObserver(final PBRoomData data) {
        return Observable.fromCallable(new Callable<PBRoomData>() {
            @Override
            public PBRoomData call() throws Exception {
                prepare(data);
                return data;
            }
        });
    }

    private void prepare(PBRoomData data) throws IOException {
        File signalFile = data.signal.all.localFile;
        if (signalFile.getName().endsWith(".zip")) {
            // For dir "/data/pb" and room 42, the package goes to /data/pb/42.
            File roomDir = new File(dir, String.valueOf(roomId));
            UnzipSignalTask.unzip(signalFile, roomDir);
            PBRoomData unpacked = UnzipSignalTask.roomDataOf(roomDir, new File(roomDir, UnzipSignalTask.SIGNAL_FILE));
            // The unpacked data has local files only, so the remote url of the signal file is
            // kept.
            unpacked.signal.all.url = data.signal.all.url;
            data.signal = unpacked.signal;
            signalFile = data.signal.all.localFile;
        }
        List<JsonObject> signals = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(signalFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped; every other line must be a JSON object.
                if (!line.trim().isEmpty()) {
                    signals.add(JsonParser.parseString(line).getAsJsonObject());
                }
            }
        }
        engine.setSignals(signals);
    }
}
