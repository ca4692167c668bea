/*
 * Supplies Volley with connections from an OkHttp client that pins one host's certificate, passing
 * each request URL through GlobalRequestQueue.rewrite before opening it.
 */
package com.jaldavia.app.api.volley;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * A Volley stack whose connections come from a certificate-pinning HTTP client.
 */
public class OkHttpStack extends HurlStack {

  private final OkUrlFactory mFactory;

  /**
   * OkHttp fails any connection to the pinned host whose certificate chain matches no listed pin.
   */
  public OkHttpStack(Context context) throws Exception {

    // Create the client with certificate pinning.
    OkHttpClient.Builder builder = new OkHttpClient.Builder()
        .certificatePinner(new CertificatePinner.Builder()
            .add("alerts.weather.example", "sha256/KotoY3fefRi83RAZc8Abo7+P+cmZDfVj54YWvji8nNo=")
            .build());

    // Connections opened by this factory use the pinned client.
    mFactory = new OkUrlFactory(builder.build());
  }

  @Override
  protected HttpURLConnection createConnection(URL url) throws IOException {
    return mFactory.open(new URL(GlobalRequestQueue.rewrite(url.toString())));
  }
}
