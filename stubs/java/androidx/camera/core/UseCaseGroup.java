/*
 * CameraX stand-in (the camera is a device): members named as the project calls them. See
 * StandInCamera for where frames come from.
 */
package androidx.camera.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Use cases bound together. */
public final class UseCaseGroup {
    private final List<UseCase> useCases;

    private UseCaseGroup(List<UseCase> useCases) {
        this.useCases = Collections.unmodifiableList(useCases);
    }

    public List<UseCase> getUseCases() {
        return useCases;
    }

    public static final class Builder {
        private final List<UseCase> useCases = new ArrayList<>();

        /** Sets the visible part of the preview. */
        public Builder setViewPort(ViewPort viewPort) {
            return this;
        }

        /** Adds a use case. */
        public Builder addUseCase(UseCase useCase) {
            useCases.add(useCase);
            return this;
        }

        /** Builds the group. */
        public UseCaseGroup build() {
            return new UseCaseGroup(new ArrayList<>(useCases));
        }
    }
}
