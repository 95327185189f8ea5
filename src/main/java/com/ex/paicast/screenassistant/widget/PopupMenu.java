/*
 * Shows MenuItemEntity rows in a focusable PopupWindow anchored below a view. The setters return
 * this, so callers chain rows, padding, listener, dismissal and animation before showAsDropDown.
 * Showing dims the activity window to the chosen alpha. The window's dismiss listener sets it back
 * to 1, so every way of closing restores the screen. Taps reach the ListView's item listener,
 * which may dismiss first and then passes the row position on.
 */
package com.ex.paicast.screenassistant.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ex.paicast.screenassistant.model.MenuItemEntity;

import java.util.List;

/**
 * Drop-down list of MenuItemEntity rows. While it shows, the host window is dimmed to the set
 * alpha; a tap reports the row's position.
 */
public class PopupMenu {
    private final Activity activity;
    private final ListView listView;
    private final PopupWindow window;
    /**
     * 1 means no dimming until setAlpha lowers it.
     */
    private float alpha = 1f;
    private boolean clickDismissible;
    private OnMenuItemClickListener listener;

    public PopupMenu(Activity activity) {
        this.activity = activity;
        listView = new ListView(activity);
        // 200 dp wide and as tall as its rows; the last argument makes the window focusable.
        window = new PopupWindow(listView, dp(200), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // A touch outside closes the window, which also runs the alpha reset.
        window.setOutsideTouchable(true);
        window.setOnDismissListener(() -> setWindowAlpha(1f));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The popup is closed before the listener runs, so the listener may open another
            // window.
            if (clickDismissible) {
                window.dismiss();
            }
            if (listener != null) {
                listener.onMenuItemClick(position);
            }
        });
    }

    public PopupMenu setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * Padding of the list itself, in raw pixels, not dp.
     */
    public PopupMenu setMargin(int left, int top, int right, int bottom) {
        listView.setPadding(left, top, right, bottom);
        return this;
    }

    public PopupMenu setMenuItems(List<MenuItemEntity> items) {
        // Resource id 0 is unused because getView builds its own TextView rows.
        listView.setAdapter(new ArrayAdapter<MenuItemEntity>(activity, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and every attribute is set again below, so it shows
                // nothing from its earlier item.
                TextView row = convertView != null ? (TextView) convertView : new TextView(activity);
                MenuItemEntity item = getItem(position);
                row.setPadding(dp(16), dp(12), dp(16), dp(12));
                row.setText(item.text);
                row.setTextColor(item.textColor);
                row.setTextSize(item.textSizeUnit, item.textSize);
                // -1 means no icon; 0 clears the left drawable.
                row.setCompoundDrawablesWithIntrinsicBounds(item.icon == -1 ? 0 : item.icon, 0, 0, 0);
                return row;
            }

            @Override
            public boolean isEnabled(int position) {
                // Rows not clickable are disabled, so tapping them fires no item click.
                return getItem(position).clickable;
            }
        });
        return this;
    }

    public PopupMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public PopupMenu setClickDismissible(boolean clickDismissible) {
        this.clickDismissible = clickDismissible;
        return this;
    }

    public PopupMenu setAnimationEnable(boolean enable) {
        // Style 0 turns window animations off.
        window.setAnimationStyle(enable ? android.R.style.Animation_Dialog : 0);
        return this;
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        // Dims before showing, so the window appears over the darkened screen.
        setWindowAlpha(alpha);
        window.showAsDropDown(anchor, xOff, yOff);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * dp to pixels, truncated: 200 at density 2.75 gives 550.
     */
    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int pos);
    }
}
