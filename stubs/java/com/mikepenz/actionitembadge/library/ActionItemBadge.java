package com.mikepenz.actionitembadge.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

/**
 * Stand-in for the old ActionItemBadge API (the served versions have another one): the menu item
 * gets an action view with the icon and a count, and a tap on it selects the item.
 */
public class ActionItemBadge {

    public enum BadgeStyle {
        RED(Color.parseColor("#D32F2F"));

        private final int color;

        BadgeStyle(int color) {
            this.color = color;
        }
    }

    public static void update(final Activity activity, final MenuItem menu, IIcon icon, BadgeStyle style, int badgeCount) {
        View badge = menu.getActionView();
        if (badge == null) {
            badge = activity.getLayoutInflater().inflate(R.layout.menu_action_item_badge, null);
            menu.setActionView(badge);
        }
        ((ImageView) badge.findViewById(R.id.menu_badge_icon))
                .setImageDrawable(new IconicsDrawable(activity, icon).color(Color.WHITE).actionBarSize());
        TextView text = (TextView) badge.findViewById(R.id.menu_badge_text);
        text.setBackgroundColor(style.color);
        text.setText(String.valueOf(badgeCount));
        text.setVisibility(badgeCount == 0 ? View.GONE : View.VISIBLE);
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu);
            }
        });
    }
}
