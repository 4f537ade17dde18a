package com.renrira;

import android.app.Application;

import org.apache.http.client.HttpClient;

/**
 * The app's Application: hands out the one thread-safe HTTP client that cfg builds.
 */
public class ApplicationHc extends Application {
	public HttpClient getHttpClient() {
		return cfg.get_thread_safe_HttpClient();
	}
}
