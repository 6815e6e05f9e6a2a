/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

/** Torch and focus of a bound camera; what it was asked is kept for whoever looks. */
public final class CameraControl {
    private boolean torch;
    private final List<FocusMeteringAction> focusActions = new ArrayList<>();

    /** Turns the torch on or off. */
    public synchronized void enableTorch(boolean on) {
        torch = on;
    }

    /** Starts focusing with the action. */
    public synchronized void startFocusAndMetering(FocusMeteringAction action) {
        focusActions.add(action);
    }

    public synchronized boolean isTorchOn() {
        return torch;
    }

    public synchronized List<FocusMeteringAction> getFocusActions() {
        return new ArrayList<>(focusActions);
    }
}
