/*
 * Stand-in for the Unity engine's player activity; not the real engine. mUnityPlayer is a plain
 * placeholder view where the game would render; the subclass decides when to show it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    protected View mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity, whose onCreate sets its player as the content view, this shows nothing.
        TextView player = new TextView(this);
        player.setId(R.id.unity_player);
        player.setText(R.string.union_unity_placeholder);
        player.setGravity(Gravity.CENTER);
        player.setBackgroundColor(Color.BLACK);
        player.setTextColor(Color.WHITE);
        mUnityPlayer = player;
    }
}
