/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * androidx.camera.core.StandInCamera for where frames come from.
 */
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * A recording about to start. Started, it reports Start, writes the video file (the stand-in's
 * video holds what the camera saw: the "camera.frames" files one after another) and reports
 * Finalize.
 */
public final class PendingRecording {
    private final FileOutputOptions options;

    PendingRecording(FileOutputOptions options) {
        this.options = options;
    }

    /** Records sound too. */
    public PendingRecording withAudioEnabled() {
        return this;
    }

    /** Starts recording; events go to the listener on the executor. */
    public Recording start(Executor executor, Consumer<VideoRecordEvent> listener) {
        executor.execute(() -> listener.accept(new VideoRecordEvent.Start()));
        VideoRecordEvent.Finalize end;
        try (FileOutputStream out = new FileOutputStream(options.file)) {
            for (String path : System.getProperty("camera.frames", "").split(java.io.File.pathSeparator)) {
                if (!path.isEmpty()) {
                    out.write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)));
                }
            }
            end = new VideoRecordEvent.Finalize(VideoRecordEvent.Finalize.ERROR_NONE, null);
        } catch (IOException e) {
            end = new VideoRecordEvent.Finalize(VideoRecordEvent.Finalize.ERROR_UNKNOWN, e);
        }
        VideoRecordEvent.Finalize finalEvent = end;
        executor.execute(() -> listener.accept(finalEvent));
        return new Recording();
    }
}
