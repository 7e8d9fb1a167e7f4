package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Stand-in for roughike BottomBar (the library is served by no registry): a row of tabs read from the tabs xml that
 * the layout names with app:bb_tabXmlResource, written as {@code <tabs><tab id="@+id/.." icon="@drawable/.."
 * title=".."/></tabs>}. Each tab shows its icon over its title and has the tab's id. The first tab starts selected;
 * a tap on another tab asks the TabSelectionInterceptor first and selects it unless that intercepts. The selected tab
 * is drawn in the active tab colour, the others in grey.
 */
public class BottomBar extends LinearLayout {

    private static final int INACTIVE_TAB_COLOR = 0xFF9E9E9E;

    private TabSelectionInterceptor tabSelectionInterceptor;
    private int activeTabColor = 0xFF000000;
    /**
     * The selection is not saved with the view's state here, whereas the library keeps the
     * selected tab across a recreated view.
     */
    private int selectedTabId = View.NO_ID;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        // Only bb_tabXmlResource is read here; layout attributes that the library applies, such as
        // bb_activeTabColor, are ignored.
        int tabsXml = attributes.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        attributes.recycle();
        if (tabsXml != 0) {
            addTabs(tabsXml);
        }
    }

    public void setTabSelectionInterceptor(TabSelectionInterceptor interceptor) {
        tabSelectionInterceptor = interceptor;
    }

    public void setActiveTabColor(int color) {
        activeTabColor = color;
        updateTabColors();
    }

    private void addTabs(int tabsXml) {
        XmlResourceParser parser = getResources().getXml(tabsXml);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    // Only id, icon and title are read; per-tab attributes that the library also
                    // takes, such as activeColor and inActiveColor, are ignored.
                    int title = parser.getAttributeResourceValue(null, "title", 0);
                    addTab(parser.getAttributeResourceValue(null, "id", View.NO_ID),
                            parser.getAttributeResourceValue(null, "icon", 0),
                            title != 0 ? getResources().getText(title) : parser.getAttributeValue(null, "title"));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable tabs xml " + getResources().getResourceName(tabsXml), e);
        } finally {
            parser.close();
        }
        updateTabColors();
    }

    private void addTab(int id, int icon, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setId(id);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        tab.setPadding(0, padding, 0, padding);
        if (icon != 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getDrawable(icon).mutate(), null, null);
        }
        tab.setOnClickListener(view -> onTabTapped(view.getId()));
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (selectedTabId == View.NO_ID) {
            selectedTabId = id;
        }
    }

    private void onTabTapped(int tabId) {
        if (tabId == selectedTabId || (tabSelectionInterceptor != null
                && tabSelectionInterceptor.shouldInterceptTabSelection(selectedTabId, tabId))) {
            return;
        }
        selectedTabId = tabId;
        updateTabColors();
    }

    private void updateTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            int color = tab.getId() == selectedTabId ? activeTabColor : INACTIVE_TAB_COLOR;
            tab.setTextColor(color);
            Drawable icon = tab.getCompoundDrawables()[1];
            if (icon != null) {
                icon.setTint(color);
            }
        }
    }
}
