/*
 * Shows a transparent guide screen whose image depends on the "init_param" extra, and closes it on
 * a tap or after four seconds. Values 1 and 2 show the app-usage image, 3 shows the other image,
 * and any other value keeps the layout's default image.
 */
package com.alretra.applockfingerprint;

import androidx.appcompat.app.AppCompatActivity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

public class GuildPermissionActivity extends AppCompatActivity {
    public int initParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            initParam = getIntent().getIntExtra("init_param", 0);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_guild_permission);
        if (initParam == 1 || initParam == 2) {
            ((ImageView) findViewById(R.id.center_image)).setImageResource(R.drawable.preview_appusage_guild);
        } else if (initParam == 3) {
            ((ImageView) findViewById(R.id.center_image)).setImageResource(R.drawable.preview_over_xiaomi_guild);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.rootView).setOnClickListener(v -> finish());
        // Closes automatically after 4000 ms; a tap on the root view closes it sooner.
        new Handler().postDelayed(() -> finish(), 4000);
    }
}
