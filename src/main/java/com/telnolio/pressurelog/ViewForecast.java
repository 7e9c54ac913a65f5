package com.telnolio.pressurelog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ViewForecast extends AppCompatActivity {

    WebView webView;
    float userLat; //stored latitude of the user
    float userLon; //stored longitude of the user

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_forecast);

        // Only a nonzero stored latitude counts as a saved location; otherwise both coordinates
        // stay at 0.
        final SharedPreferences prefsLatAndLon = getSharedPreferences("LatAndLon", MODE_PRIVATE);
        float restoredLat = prefsLatAndLon.getFloat("lat", 0);

        if(restoredLat != 0){
            userLat = prefsLatAndLon.getFloat("lat", 0);
            userLon = prefsLatAndLon.getFloat("lon", 0);
        }

        // Floats print in Java form, so lat 51.5 and lon -0.12 give ...?lat=51.5&lon=-0.12 in the
        // URL.
        final String url = "https://www.weather-service.example/forecastlog.php?lat=" + userLat + "&lon=" + userLon;

        webView = findViewById(R.id.webView);   // find and load webview
        webView.getSettings().setJavaScriptEnabled(true); //enable javascript in the webview
        webView.loadUrl(url);                           //load web site into webview

        // Links and redirects open in this view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
    }
}
