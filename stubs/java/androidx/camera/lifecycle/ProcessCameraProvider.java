/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * androidx.camera.core.StandInCamera for where frames come from.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.StandInCamera;
import androidx.camera.core.UseCaseGroup;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Executor;

/** Binds use cases to the camera for as long as a lifecycle owner lives. */
public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private ProcessCameraProvider() {
    }

    /** The provider, ready at once. */
    public static Future getInstance(Context context) {
        return new Future(INSTANCE);
    }

    /** Shuts the provider down: every camera is unbound. */
    public static void shutdownAsync() {
        StandInCamera.unbindAll();
    }

    /** The provider to come: listeners run on their executor, get() answers it. */
    public static final class Future {
        private final ProcessCameraProvider provider;

        Future(ProcessCameraProvider provider) {
            this.provider = provider;
        }

        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        public ProcessCameraProvider get() {
            return provider;
        }
    }

    /** Unbinds every use case. */
    public void unbindAll() {
        StandInCamera.unbindAll();
    }

    /** Binds the group's use cases to the selected camera until the owner is destroyed. */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCaseGroup group) {
        Camera camera = StandInCamera.bind(selector, group.getUseCases());
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                StandInCamera.unbindAll();
            }
        });
        return camera;
    }
}
