/*
 * A task that, for an unpacked package, checks that the signal file exists as a regular file. It
 * yields room data built from that file and the files beside it, or an LPError when the file is
 * missing.
 */
package com.ixtavan.player.playback.dataloader;

import com.ixtavan.player.playback.bean.PBRoomData;
import com.baijiahulian.livecore.context.LPError;
import com.baijiahulian.livecore.utils.LPSDKTaskQueue;

import java.io.File;

/** For a package already unpacked: takes the signal file where it is. */
public class FakeUnzipSignalTask extends LPSDKTaskQueue.TaskItem<PBRoomData> {
    private String signalFile;

    public FakeUnzipSignalTask(String signalFile) {
        super(null);
        this.signalFile = signalFile;
    }

    @Override
    public void run() {
        File file = new File(signalFile);
        if (!file.isFile()) {
            setError(new LPError(-1, "no signal file: " + signalFile));
            return;
        }
        setResult(UnzipSignalTask.roomDataOf(file.getParentFile(), file));
    }
}
