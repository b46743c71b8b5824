/*
 * Stand-in for Fotoapparat's WhenDoneListener, under the name the app uses: a(result) = whenDone(result).
 */
package io.fotoapparat.l;

public interface g_2<T> {

    void a(T result);
}
