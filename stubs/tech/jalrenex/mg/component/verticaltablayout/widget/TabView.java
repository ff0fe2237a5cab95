// Replacement (the app's copy): one tab of VerticalTabLayout, an icon (selected / normal) placed
// by its gravity around a title.
package tech.jalrenex.mg.component.verticaltablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabView extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private TabIcon icon;
    private boolean checked;

    public TabView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        titleView = new TextView(context);
        // The title is always white and keeps its size when selected. The public TabTitle builder
        // also takes selected and normal colours and a text size.
        titleView.setTextColor(Color.WHITE);
        setIcon(new TabIcon.Builder().build());
    }

    public TabView setIcon(TabIcon tabIcon) {
        icon = tabIcon;
        removeAllViews();
        boolean vertical = icon.gravity == Gravity.TOP || icon.gravity == Gravity.BOTTOM;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        LayoutParams lp = new LayoutParams(icon.width > 0 ? icon.width : LayoutParams.WRAP_CONTENT,
                icon.height > 0 ? icon.height : LayoutParams.WRAP_CONTENT);
        boolean iconFirst = icon.gravity == Gravity.TOP || icon.gravity == Gravity.START || icon.gravity == Gravity.LEFT;
        if (vertical) {
            if (iconFirst) lp.bottomMargin = icon.margin; else lp.topMargin = icon.margin;
        } else {
            if (iconFirst) lp.rightMargin = icon.margin; else lp.leftMargin = icon.margin;
        }
        if (iconFirst) {
            addView(iconView, lp);
            addView(titleView);
        } else {
            addView(titleView);
            addView(iconView, lp);
        }
        titleView.setVisibility(titleView.getText().length() == 0 ? GONE : VISIBLE);
        showChecked();
        return this;
    }

    public TabView setTitle(TabTitle title) {
        titleView.setText(title.content);
        titleView.setVisibility(title.content == null || title.content.isEmpty() ? GONE : VISIBLE);
        return this;
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
        setSelected(isChecked);
        showChecked();
    }

    public boolean isChecked() {
        return checked;
    }

    private void showChecked() {
        int res = checked ? icon.selectedRes : icon.normalRes;
        if (res != 0) iconView.setImageResource(res);
        else iconView.setImageDrawable(null);
    }

    public static class TabIcon {
        final int selectedRes, normalRes, gravity, margin, width, height;

        private TabIcon(Builder b) {
            selectedRes = b.selectedRes;
            normalRes = b.normalRes;
            gravity = b.gravity;
            margin = b.margin;
            width = b.width;
            height = b.height;
        }

        public static class Builder {
            private int selectedRes, normalRes, margin, width, height;
            private int gravity = Gravity.START;

            public Builder setIcon(int selectIconRes, int normalIconRes) {
                selectedRes = selectIconRes;
                normalRes = normalIconRes;
                return this;
            }

            public Builder setIconGravity(int gravity) {
                this.gravity = gravity;
                return this;
            }

            public Builder setIconMargin(int margin) {
                this.margin = margin;
                return this;
            }

            public Builder setIconSize(int width, int height) {
                this.width = width;
                this.height = height;
                return this;
            }

            public TabIcon build() {
                return new TabIcon(this);
            }
        }
    }

    public static class TabTitle {
        final String content;

        private TabTitle(Builder b) {
            content = b.content;
        }

        public static class Builder {
            private String content = "";

            public Builder setContent(String content) {
                this.content = content;
                return this;
            }

            public TabTitle build() {
                return new TabTitle(this);
            }
        }
    }

    /** A tab's badge; the app gives none. */
    public static class TabBadge {
    }
}
