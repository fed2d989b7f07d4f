package com.rallano.kksdk.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallano.kksdk.api.biz.KkWindowMode;
import com.rallano.kksdk.api.libs.standout.StandOutWindowService;
import com.rallano.kksdk.api.libs.standout.WindowWrapper;

/**
 * Stand-in for the KK SDK's floating voice window: a text of its mode and team names.
 */
public class VoiceWindow extends WindowWrapper {

    @Override
    public View createView(StandOutWindowService service, Bundle args) {
        TextView text = new TextView(service);
        if (args.getInt("mode") == KkWindowMode.WIN_MODE_PK) {
            text.setText("PK: " + args.getString("team1") + " vs " + args.getString("team2"));
        } else {
            text.setText("voice chat");
        }
        return text;
    }
}
