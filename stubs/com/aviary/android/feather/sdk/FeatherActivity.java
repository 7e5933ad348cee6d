/*
 * Stand-in for the Aviary photo editor, a whole editor that can't be had here. It offers no edits:
 * it writes the picture named by the intent's data to the "output" path in the "output-format" and
 * returns that output as the edited picture.
 */
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FeatherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra("output");
        Bitmap picture = BitmapFactory.decodeFile(intent.getData().getPath());
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(intent.getStringExtra("output-format"));
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(format, intent.getIntExtra("output-quality", 100), out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(output).putExtra("bitmap-changed", true));
        finish();
    }
}
