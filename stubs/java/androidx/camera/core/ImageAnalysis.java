/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core;

import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Hands camera frames to an analyzer. */
public final class ImageAnalysis extends UseCase {
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private volatile Executor executor;
    private volatile Analyzer analyzer;
    private final AtomicBoolean busy = new AtomicBoolean();

    private ImageAnalysis() {
    }

    /** Sets the analyzer and the executor it runs on. */
    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Removes the analyzer. */
    public void clearAnalyzer() {
        analyzer = null;
    }

    /** A new frame: handed on unless no analyzer is set or it still holds one. */
    void offer(StandInCamera.Frame frame) {
        Analyzer target = analyzer;
        Executor runOn = executor;
        if (target == null || runOn == null || !busy.compareAndSet(false, true)) {
            return;
        }
        StandInCamera.FrameProxy proxy = new StandInCamera.FrameProxy(frame, () -> busy.set(false));
        try {
            runOn.execute(() -> target.analyze(proxy));
        } catch (java.util.concurrent.RejectedExecutionException e) {
            busy.set(false);
        }
    }

    public static final class Builder {
        /** Sets whether frames come rotated upright. */
        public Builder setOutputImageRotationEnabled(boolean enabled) {
            return this;
        }

        /** Sets the resolution. */
        public Builder setResolutionSelector(ResolutionSelector selector) {
            return this;
        }

        /** Sets the frames' format. */
        public Builder setOutputImageFormat(int format) {
            return this;
        }

        /** Sets the backpressure strategy. */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        /** Sets the target rotation. */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        /** Sets the executor frames are made on. */
        public Builder setBackgroundExecutor(Executor executor) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
