/*
 * Stand-in for Fotoapparat's CameraConfiguration, under the name the app uses. The app only passes the
 * default one when it switches cameras, so it carries no settings: a camera keeps its own defaults.
 */
package io.fotoapparat.d;

public class a_2 {
}
