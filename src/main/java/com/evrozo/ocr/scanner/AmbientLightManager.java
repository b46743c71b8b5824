/*
 * The constructor, start and stop have empty bodies, so calling them in any order or any number of
 * times does nothing.
 */
package com.evrozo.ocr.scanner;

import android.content.Context;

import com.evrozo.ocr.scanner.camera.CameraManager;

/**
 * Hook for driving the torch from the light sensor. The scan screen's torch follows its own
 * flash button and no automatic light mode is offered, so this reads no sensor and leaves the
 * torch alone.
 */
public final class AmbientLightManager {

	public AmbientLightManager(Context context) {
	}

	public void start(CameraManager cameraManager) {
	}

	public void stop() {
	}
}
