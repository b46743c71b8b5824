/*
 * Extends App with an onCreate that runs the normal application setup first and then starts the
 * TestApi server.
 */
package app.base;

import app.TestApi;

/**
 * The application Robolectric uses in tests (it takes "Test" + the manifest's application name): it
 * starts the API stand-in before any test code runs, so ApiConfig always reads the stand-in's hosts.
 */
public class TestApp extends App
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        TestApi.startServer();
    }
}
