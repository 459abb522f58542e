package app.selbevex.fb.activities.post;

import ab.g_2;

import android.os.Bundle;
import android.view.View;

import androidx.activity.t_2;
import androidx.core.view.h0_2;

import app.selbevex.fb.R;

import g.h;

public final class PostActivity extends h {
    public static final int STABLE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        t_2.a(this, null, 3);
        // Must run before findViewById, or R.id.main cannot be found.
        setContentView(R.layout.activity_post);
        View main = findViewById(R.id.main);
        h0_2.u(main, new g_2(16));
    }
}
