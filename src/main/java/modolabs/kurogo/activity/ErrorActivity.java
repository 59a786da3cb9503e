package modolabs.kurogo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import za.ac.up.m.R;

/**
 * Shows a site error page: extras "LayoutResource", "error_title" and "error_html".
 */
public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(intent.getIntExtra("LayoutResource", R.layout.activity_error));
        ((TextView) findViewById(R.id.error_title)).setText(intent.getStringExtra("error_title"));
        ((WebView) findViewById(R.id.error_html))
                .loadData(intent.getStringExtra("error_html"), "text/html; charset=utf-8", "UTF-8");
    }
}
