/*
 * Stand-in for Fotoapparat's WhenDoneListener: hears the result of a PendingResult.
 */
package io.fotoapparat.result;

public interface WhenDoneListener<T> {

    void whenDone(T result);
}
