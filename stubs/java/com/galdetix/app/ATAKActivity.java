/*
 * Stand-in for the map host application's main activity: a toolbar row above the map view, in the
 * host's dark theme. Each plug-in tool on the toolbar is a button carrying the tool's title.
 */
package com.galdetix.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.atak.plugins.impl.ToolbarItem;
import com.galdetix.android.maps.MapView;

public class ATAKActivity extends FragmentActivity {
    private LinearLayout toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The host's dark theme, for its activity and the contexts the plug-in inflates from.
        getApplication().setTheme(android.R.style.Theme_DeviceDefault);
        setTheme(android.R.style.Theme_DeviceDefault);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new LinearLayout(this);
        root.addView(toolbar);
        root.addView(new MapView(this), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    public LinearLayout getToolbar() {
        return toolbar;
    }

    public void addToolbarItem(final ToolbarItem item) {
        Button button = new Button(this);
        button.setText(item.getTitle());
        button.setTag(item);
        button.setOnClickListener(v -> item.onClick());
        toolbar.addView(button);
    }

    public void removeToolbarItem(ToolbarItem item) {
        View button = toolbar.findViewWithTag(item);
        if (button != null) {
            toolbar.removeView(button);
        }
    }
}
