/*
 * Stand-in for Fotoapparat's CameraConfiguration. The app only passes the
 * default one when it switches cameras, so it carries no settings: a camera keeps its own defaults.
 */
package io.fotoapparat.configuration;

public class CameraConfiguration {
}
