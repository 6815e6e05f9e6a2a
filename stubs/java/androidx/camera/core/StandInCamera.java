/*
 * CameraX stand-in (the camera is a device). The camera's pictures are image files named by the
 * setting (system property) "camera.frames", paths separated by the path separator; while an
 * ImageAnalysis is bound and has an analyzer, it is handed those pictures one after another, over
 * and over, every "camera.frameMillis" (100) ms, one frame at a time as STRATEGY_KEEP_ONLY_LATEST
 * does: frames that come while the analyzer still holds one are dropped.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

public final class StandInCamera {

    /** A picture: its ARGB pixels. */
    public static final class Frame {
        public final int width;
        public final int height;
        public final int[] argb;

        Frame(int width, int height, int[] argb) {
            this.width = width;
            this.height = height;
            this.argb = argb;
        }

        public Bitmap toBitmap() {
            return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        }

        /** Writes the picture to the file as PNG. */
        public void writePng(File file) throws IOException {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, width, height, argb, 0, width);
            if (!ImageIO.write(image, "png", file)) {
                throw new IOException("no PNG writer");
            }
        }
    }

    private static final List<StandInCamera> BOUND = new ArrayList<>();

    final Camera camera;
    private final List<UseCase> useCases;
    private final List<Frame> frames;
    private volatile boolean running = true;
    private volatile Frame current;

    private StandInCamera(CameraSelector selector, List<UseCase> useCases) {
        this.camera = new Camera(selector);
        this.useCases = useCases;
        this.frames = loadFrames();
        this.current = frames.isEmpty() ? null : frames.get(0);
    }

    /** Binds the use cases to a new camera, which starts delivering frames. */
    public static synchronized Camera bind(CameraSelector selector, List<UseCase> useCases) {
        StandInCamera standIn = new StandInCamera(selector, useCases);
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageCapture) {
                ((ImageCapture) useCase).camera = standIn;
            }
        }
        BOUND.add(standIn);
        Thread thread = new Thread(standIn::deliver, "StandInCamera");
        thread.setDaemon(true);
        thread.start();
        return standIn.camera;
    }

    /** Unbinds every camera; their frames stop. */
    public static synchronized void unbindAll() {
        for (StandInCamera standIn : BOUND) {
            standIn.running = false;
        }
        BOUND.clear();
    }

    /** The picture the camera sees now, or null without pictures. */
    Frame currentFrame() {
        return current;
    }

    private static List<Frame> loadFrames() {
        List<Frame> frames = new ArrayList<>();
        String setting = System.getProperty("camera.frames", "");
        for (String path : setting.split(File.pathSeparator)) {
            if (path.isEmpty()) {
                continue;
            }
            try {
                BufferedImage image = ImageIO.read(new File(path));
                if (image == null) {
                    continue;
                }
                int width = image.getWidth();
                int height = image.getHeight();
                frames.add(new Frame(width, height, image.getRGB(0, 0, width, height, null, 0, width)));
            } catch (IOException e) {
                System.err.println("StandInCamera: cannot read " + path + ": " + e);
            }
        }
        return frames;
    }

    private void deliver() {
        long interval = Long.getLong("camera.frameMillis", 100L);
        int next = 0;
        while (running && !frames.isEmpty()) {
            current = frames.get(next);
            next = (next + 1) % frames.size();
            for (UseCase useCase : useCases) {
                if (useCase instanceof ImageAnalysis) {
                    ((ImageAnalysis) useCase).offer(current);
                }
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A frame handed to an analyzer. */
    static final class FrameProxy implements ImageProxy {
        private final Frame frame;
        private final AtomicBoolean closed = new AtomicBoolean();
        private final Runnable onClose;

        FrameProxy(Frame frame, Runnable onClose) {
            this.frame = frame;
            this.onClose = onClose;
        }

        @Override
        public int getWidth() {
            return frame.width;
        }

        @Override
        public int getHeight() {
            return frame.height;
        }

        @Override
        public void close() {
            if (closed.compareAndSet(false, true)) {
                onClose.run();
            }
        }

        @Override
        public Bitmap toBitmap() {
            return frame.toBitmap();
        }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo(0);
        }

        @Override
        public Image getImage() {
            return new YuvImage(frame);
        }
    }

    /** A frame as YUV_420_888: luminance in the Y plane, neutral U and V planes. */
    static final class YuvImage extends Image {
        private final Frame frame;
        private final Plane[] planes;

        YuvImage(Frame frame) {
            this.frame = frame;
            byte[] luminance = new byte[frame.width * frame.height];
            for (int i = 0; i < luminance.length; i++) {
                int pixel = frame.argb[i];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                luminance[i] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
            }
            int chromaWidth = (frame.width + 1) / 2;
            byte[] chroma = new byte[chromaWidth * ((frame.height + 1) / 2)];
            java.util.Arrays.fill(chroma, (byte) 128);
            planes = new Plane[] {plane(luminance, frame.width), plane(chroma, chromaWidth), plane(chroma.clone(), chromaWidth)};
        }

        private static Plane plane(byte[] bytes, int rowStride) {
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(bytes);
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return frame.width;
        }

        @Override
        public int getHeight() {
            return frame.height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }

    /** Runs [task] on [executor], dropping it when the executor is shut down. */
    static void run(Executor executor, Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            // The executor was shut down, as a stopped camera's is.
        }
    }
}
