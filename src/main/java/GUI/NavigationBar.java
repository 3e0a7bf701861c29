/*
 * Builds a bottom tab bar from the JSON tab structure in settings, and swaps the matching tab view
 * into the swapper layout when a button is pressed. Buttons are built once, on the first onLayout,
 * when the bar's width is known; if they would be narrower than the configured minimum, only the
 * leading entries get buttons and the rest are listed behind a Plus button. After building,
 * viewReady highlights the first entry that has a button and opens it through setActiveView, the
 * same path that clicks, buyEdition and openLogin take. The highlighted button (activeButton) and
 * the shown tab (activeTab, plus previousTab while the Plus selector covers it) are the shared
 * state these methods keep in step.
 */
package GUI;

import Configs.ConfigsWithDefaults;
import Configs.DeviceInfo;

import VNPObjects.Edizione;

import GarleNo.VNPDatabaseCenter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import garriRel.ContentCenter.ContentCenter;
import garriRel.Helper.Develop;
import garriRel.Helper.UniversalGetter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import team.vc.piu.R;

/**
 * Registers itself as listener on its own buttons and is handed to the Plus selector too, so one
 * onClick serves both.
 */
public class NavigationBar extends RelativeLayout implements View.OnClickListener {

    private final ImageView background = null;
    private ContentCenter contentCenterInstance = null;
    /**
     * Parent that holds the shown tab views; tabs are added to and removed from here, not from the
     * bar itself.
     */
    private RelativeLayout swapper = null;
    /**
     * Holds the buttons; it becomes the bar's child on the first layout.
     */
    private EqualSpaceLayout buttonsContainer = null;
    private VNPDatabaseCenter databaseInstance = null;
    /**
     * Ordered tab entries, each read for ID, Visible and Type; an entry's index decides whether it
     * lands behind Plus.
     */
    private JSONArray structure = null;
    /**
     * Overwritten in init by the TABBAR_HOME_MINWIDTH setting, which is read as a Float and
     * truncated to int.
     */
    private int minimumWidth = 80;
    /**
     * Set on the first onLayout so the buttons are built once, although layout runs many times.
     */
    private boolean initDone = false;
    /**
     * Button drawn as selected; its highlight is cleared before another button takes it.
     */
    private NavigationButton activeButton = null;

    /**
     * Buttons in the order added, Plus included; indexes from buttonPosition refer to this list.
     */
    private List<NavigationButton> buttons = new ArrayList<NavigationButton>();
    /**
     * IDs of entries that got no button of their own; handed to the Plus selector and used by
     * buttonPosition to map such IDs to Plus.
     */
    private ArrayList<String> outOfBoundsButtons = new ArrayList<String>();

    /**
     * Tab view currently shown in swapper.
     */
    private Tab activeTab = null;
    /**
     * Tab kept in swapper beneath the Plus selector and made active again when the selector
     * closes.
     */
    private Tab previousTab = null;

    /**
     * Each constructor stores the swapper and reads settings; no buttons exist until the first
     * layout.
     */
    public NavigationBar(Context context, AttributeSet attrs, int defStyle, RelativeLayout swapper) {
        super(context, attrs, defStyle);
        init(swapper);
    }

    public NavigationBar(Context context, AttributeSet attrs, RelativeLayout swapper) {
        super(context, attrs);
        init(swapper);
    }

    public NavigationBar(Context context, RelativeLayout swapper) {
        super(context);
        init(swapper);
    }

    /**
     * Reads settings once: minimum button width, background and tab structure. The black drawable
     * is the default background; customGraphicEnabled and tabBarCustomEnabled must both parse as
     * "true" for the configured color to replace it.
     */
    private void init(RelativeLayout swapperView) {
        databaseInstance = VNPDatabaseCenter.getInstance();
        minimumWidth = ((Float) databaseInstance.getSetting(ConfigsWithDefaults.TABBAR_HOME_MINWIDTH)).intValue();
        this.swapper = swapperView;
        this.contentCenterInstance = ContentCenter.getInstance();

        this.setBackgroundResource(R.drawable.btn_black);

        if (Boolean.parseBoolean(databaseInstance.getSetting("customGraphicEnabled").toString())
                && Boolean.parseBoolean(databaseInstance.getSetting("tabBarCustomEnabled").toString())) {
            // Settings hold colors with a 0x prefix; swapping it for # gives the form
            // Color.parseColor accepts, e.g. 0xFF202020 becomes #FF202020.
            this.setBackgroundColor(Color.parseColor(databaseInstance.getSetting("tabBarBackground").toString().replaceAll("0x", "#")));
        }

        // The setting must be a JSONArray, or this cast throws.
        this.structure = (JSONArray) databaseInstance.getSetting(ConfigsWithDefaults.TABSSTRUCTURE);
    }

    /**
     * Counts entries that would get a button or a place behind Plus: visible, and either a
     * StaticViews name or of Type web. A malformed entry throws JSONException, which is printed
     * and the entry skipped. Example: home (visible), shop (web, visible) and extra (web, hidden)
     * give 2.
     */
    private int getVisibleComponentsInStructure() {
        int ret = 0;

        for (int i = 0; i < structure.length(); i++) {
            try {
                JSONObject view = structure.getJSONObject(i);
                Develop.log(getClass(), view.getString("ID") + " " + view.getBoolean("Visible") + " " + view.toString());
                if (view.getBoolean("Visible")) {
                    if (this.isStaticAndShowable(view.getString("ID")) || view.getString("Type").equalsIgnoreCase("web")) {
                        ret++;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Buttons need the measured width, known only at layout, so they are built here before the
     * children are laid out; initDone keeps later layouts from rebuilding them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        initButtons();
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * True when the upper-cased name is a StaticViews constant, e.g. "home" is checked as HOME;
     * valueOf throws for an unknown name and a null name throws too, both giving false.
     */
    private boolean isStaticAndShowable(String name) {
        boolean ret = false;
        try {
            StaticViews.valueOf(name.toUpperCase());
            ret = true;
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    /**
     * Builds the buttons once, then calls viewReady to select and open the first tab.
     */
    private void initButtons() {

        if (!initDone) {
            initDone = true;

            buttonsContainer = new EqualSpaceLayout(this.getContext());
            this.addView(buttonsContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LayoutParams params = null;

            // Even share of the width for each countable entry.
            int len = getWidth() / getVisibleComponentsInStructure();

            boolean toCut = false;
            boolean plusAdded = false;

            // When the buttons don't fit, only the first ones are shown and the rest go into the Plus menu
            int cutPos = 1;
            // Worked case: width 400, six countable entries, minimum 80. len = 66 < 80, so cutPos
            // = 400 / 80 = 5 and len = 80; showable entries at indexes 0 to 3 get buttons, Plus is
            // added at index 4, and showable entries from index 4 on are listed for the Plus menu.
            // The test uses the index in structure, so hidden entries also use up places.
            if (len < minimumWidth) {
                cutPos = getWidth() / minimumWidth;
                len = getWidth() / cutPos;
                toCut = true;
            }

            Log.e("ASD", "CUTOUT " + toCut + " " + len + " " + getWidth() + " " + getVisibleComponentsInStructure());

            for (int i = 0; i < structure.length(); i++) {
                try {
                    JSONObject view = structure.getJSONObject(i);
                    // The shop entry gets neither a button nor a Plus listing when the
                    // manufacturer string matches the one checked here; its index still counts
                    // toward cutPos.
                    if (view.getString("ID").equalsIgnoreCase("shop") && DeviceInfo.getManufacturer().equalsIgnoreCase("amazon")) {
                    } else {
                        if (i >= cutPos - 1 && toCut) {
                            // The first entry at or past the cut adds the single Plus button, and
                            // plusAdded stops a second one; Plus is added at this index even when
                            // the entry itself is hidden.
                            if (i >= cutPos - 1 && !plusAdded) {
                                plusAdded = true;
                                NavigationButton nav = new NavigationButton(getContext(), "Plus");
                                nav.setOnClickListener(this);
                                params = new LayoutParams(100, LayoutParams.MATCH_PARENT);
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                buttonsContainer.addView(nav, params);
                                buttons.add(nav);

                                // The entry at the cut position is itself moved behind Plus when
                                // it is showable.
                                if (view.getBoolean("Visible")) {
                                    if (isStaticAndShowable(view.getString("ID")) || view.getString("Type").equalsIgnoreCase("web")) {
                                        this.outOfBoundsButtons.add(view.getString("ID"));
                                    }
                                }

                            } else {
                                if (view.getBoolean("Visible")) {
                                    if (isStaticAndShowable(view.getString("ID")) || view.getString("Type").equalsIgnoreCase("web")) {
                                        this.outOfBoundsButtons.add(view.getString("ID"));
                                    }
                                }
                            }

                        } else {
                            // Before the cut, or with no cut, each visible showable entry gets its
                            // own button tagged with its ID.
                            if (view.getBoolean("Visible")) {
                                if (isStaticAndShowable(view.getString("ID")) || view.getString("Type").equalsIgnoreCase("web")) {
                                    NavigationButton nav = new NavigationButton(getContext(), view.getString("ID"));
                                    nav.setOnClickListener(this);
                                    params = new LayoutParams(100, LayoutParams.MATCH_PARENT);
                                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    buttonsContainer.addView(nav, params);
                                    buttons.add(nav);
                                }
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            viewReady();
        }


    }

    /**
     * Returns the position in buttons of the first visible, showable entry whose ID matches
     * ignoring case (see buttonPosition), or -1 when none matches.
     */
    private int getViewWithID(String ID) {
        int ret = -1;
        for (int i = 0; i < structure.length(); i++) {
            try {
                JSONObject view = structure.getJSONObject(i);
                Develop.log(getClass(), view.getString("ID") + " " + view.getBoolean("Visible") + " " + view.toString());
                if (view.getBoolean("Visible")) {
                    if (isStaticAndShowable(view.getString("ID")) || view.getString("Type").equalsIgnoreCase("web")) {
                        // The comparison ignores case, so "shop" finds an entry whose ID is Shop.
                        if (view.getString("ID").equalsIgnoreCase(ID)) {
                            return buttonPosition(view.getString("ID"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Position in buttons (see buttonPosition) of the first visible, showable entry that has a
     * button; -1 when there is none.
     */
    private int getFirstActiveView() {
        int ret = -1;
        for (int i = 0; i < structure.length(); i++) {
            try {
                JSONObject view = structure.getJSONObject(i);
                Develop.log(getClass(), view.getString("ID") + " " + view.getBoolean("Visible") + " " + view.toString());
                // Entries with no button, hidden ones or the skipped shop, get -1 from
                // buttonPosition and are passed over.
                if (view.getBoolean("Visible") && buttonPosition(view.getString("ID")) >= 0) {
                    if (isStaticAndShowable(view.getString("ID"))) {
                        return buttonPosition(view.getString("ID"));
                    }
                    if (view.getString("Type").equalsIgnoreCase("web")) {
                        return buttonPosition(view.getString("ID"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Position in buttons of the button made for the entry ID, or of the Plus button when the
     * entry went into the Plus menu; -1 when it has neither (hidden or skipped).
     */
    private int buttonPosition(String ID) {
        // Tags are compared with equals, so case must match; an ID listed behind Plus is looked up
        // as "Plus".
        String tag = outOfBoundsButtons.contains(ID) ? "Plus" : ID;
        for (int i = 0; i < buttons.size(); i++) {
            if (tag.equals(buttons.get(i).getTag())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears any earlier highlight, highlights the first entry's button and opens its tab. When
     * that button is Plus, its tag "Plus" is passed on, so setActiveView treats it as the Plus
     * entry.
     */
    public void viewReady() {
        if (activeButton != null) {
            // Dropping the drawable removes the highlight; with custom graphics a transparent
            // color is set as well.
            activeButton.setBackgroundDrawable(null);

            if (Boolean.parseBoolean(databaseInstance.getSetting("customGraphicEnabled").toString())) {
                activeButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        }

        int index = getFirstActiveView();

        // When no entry has a button, nothing is highlighted or opened.
        if (index < 0 || index >= buttons.size()) {
            return;
        }

        NavigationButton nav = buttons.get(index);
        nav.setBackgroundResource(R.drawable.circulargradient);
        if (Boolean.parseBoolean(databaseInstance.getSetting("customGraphicEnabled").toString())) {
            nav.setBackgroundColor(android.graphics.Color.parseColor(databaseInstance.getSetting("tabBarItemSelectedBackground").toString().replaceAll("0x", "#")));
        }
        activeButton = nav;
        // The tag is the entry ID, set by NavigationButton.
        String ID = (String) nav.getTag();
        this.setActiveView(ID);
    }

    /**
     * Removes and unloads the shown tab but leaves the reference in activeTab.
     */
    public void unloadActiveTab() {
        if (activeTab != null) {
            swapper.removeView(activeTab);
            activeTab.unload();
        }
    }

    public void setActiveView(String ID) {
        this.setActiveView(ID, null);
    }

    /**
     * Tears down the current tab, then builds a view for the entry whose ID equals ID exactly,
     * case included, and adds it to swapper. Static home, ricerca and preferiti get their own
     * views, plus toggles the selector, and any other Type becomes a WebViewTab. Each new tab sets
     * the activity orientation it asks for.
     */
    public void setActiveView(String ID, Object obj) {
        if (activeTab != null) {
            // Opening Plus leaves the current tab in swapper, so it stays beneath the selector.
            if (!ID.equalsIgnoreCase("plus")) {
                if (activeTab instanceof PlusSelector) {
                    // The tab left under the selector is discarded too.
                    swapper.removeView(previousTab);
                    if (previousTab != null) {
                        previousTab.unload();
                    }
                }

                swapper.removeView(activeTab);
                activeTab.unload();
            }
        }

        for (int i = 0; i < structure.length(); i++) {
            try {
                JSONObject view = structure.getJSONObject(i);

                Develop.log(getClass(), "TABS: " + view.getString("ID"));
                if (view.getString("ID").equals(ID)) {
                    Log.e("DFS", ID + view.getString("Type"));
                    // Only Type exactly static takes this branch; any other Type, web included,
                    // falls to WebViewTab.
                    if (view.getString("Type").equals("static")) {
                        if (ID.equalsIgnoreCase("home")) {
                            Home home = new Home(this.getContext());
                            UniversalGetter.getActivity().setRequestedOrientation(home.getRequestedOrientation());
                            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            swapper.addView(home, params);
                            activeTab = home;
                        }

                        if (ID.equalsIgnoreCase("ricerca")) {
                            Ricerca ricerca = new Ricerca(this.getContext());
                            UniversalGetter.getActivity().setRequestedOrientation(ricerca.getRequestedOrientation());
                            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            swapper.addView(ricerca, params);
                            activeTab = ricerca;
                        }

                        if (ID.equalsIgnoreCase("preferiti")) {
                            Preferiti preferiti = new Preferiti(this.getContext());
                            UniversalGetter.getActivity().setRequestedOrientation(preferiti.getRequestedOrientation());
                            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            swapper.addView(preferiti, params);
                            activeTab = preferiti;
                        }

                        // Pressed while the selector shows, Plus closes it and previousTab, never
                        // removed, becomes active again; otherwise a selector is built from
                        // outOfBoundsButtons with this bar as listener, and the covered tab is
                        // kept in previousTab.
                        if (ID.equalsIgnoreCase("plus")) {
                            if (activeTab instanceof PlusSelector) {
                                swapper.removeView(activeTab);
                                activeTab.unload();
                                activeTab = previousTab;

                            } else {
                                PlusSelector select = new PlusSelector(this.getContext());
                                if (Boolean.parseBoolean(VNPDatabaseCenter.getInstance().getSetting("customGraphicEnabled").toString())
                                        && Boolean.parseBoolean(VNPDatabaseCenter.getInstance().getSetting("tabBarCustomEnabled").toString())) {
                                    select.setBackgroundColor(android.graphics.Color.parseColor(databaseInstance.getSetting("tabBarBackground").toString().replaceAll("0x", "#")));
                                }
                                select.pushButtons(outOfBoundsButtons, this);
                                UniversalGetter.getActivity().setRequestedOrientation(select.getRequestedOrientation());
                                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                                swapper.addView(select, params);
                                previousTab = activeTab;
                                activeTab = select;
                            }

                        }
                    } else {
                        WebViewTab webview = new WebViewTab(this.getContext(), ID);
                        UniversalGetter.getActivity().setRequestedOrientation(webview.getRequestedOrientation());
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        swapper.addView(webview, params);
                        // obj is bound before load(); buyEdition passes its Edizione here, other
                        // calls pass null.
                        webview.bindObject(obj);
                        webview.load();
                        activeTab = webview;

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * The class test is exact, so only a plain LinearLayout takes the first branch, not a
     * subclass; NavigationButton clicks take the second.
     */
    @Override
    public void onClick(View v) {
        if (v.getClass() == LinearLayout.class) {
            // Here the Plus button keeps the highlight and the view's tag names the entry to open;
            // activeButton must be non-null and is not moved.
            activeButton.setBackgroundDrawable(null);
            if (Boolean.parseBoolean(databaseInstance.getSetting("customGraphicEnabled").toString())) {
                activeButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
            if (this.findViewWithTag("Plus") != null) {
                this.findViewWithTag("Plus").setBackgroundResource(R.drawable.circulargradient);
                if (Boolean.parseBoolean(databaseInstance.getSetting("customGraphicEnabled").toString())) {
                    this.findViewWithTag("Plus").setBackgroundColor(android.graphics.Color.parseColor(databaseInstance.getSetting("tabBarItemSelectedBackground").toString().replaceAll("0x", "#")));
                }
            }
            // If the selector is the active tab, setActiveView removes both it and the tab beneath
            // it.
            this.setActiveView((String) v.getTag());

        } else {
            NavigationButton nav = (NavigationButton) v;
            String ID = (String) nav.getTag();

            // A regular button clears the Plus and previous highlights and takes the highlight
            // itself.
            if (!ID.equalsIgnoreCase("plus")) {
                if (this.findViewWithTag("Plus") != null) {
                    this.findViewWithTag("Plus").setBackgroundDrawable(null);
                }

                if (activeButton != null) {
                    activeButton.setBackgroundDrawable(null);
                    if (Boolean.parseBoolean(databaseInstance.getSetting("customGraphicEnabled").toString())) {
                        activeButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    }
                }

                nav.setBackgroundResource(R.drawable.circulargradient);
                if (Boolean.parseBoolean(databaseInstance.getSetting("customGraphicEnabled").toString())) {
                    nav.setBackgroundColor(android.graphics.Color.parseColor(databaseInstance.getSetting("tabBarItemSelectedBackground").toString().replaceAll("0x", "#")));
                }
                activeButton = nav;
            } else {

                // Pressing Plus highlights Plus but leaves activeButton on the previous button, so
                // a later pick clears that one; activeButton must be set here.
                activeButton.setBackgroundDrawable(null);
                if (Boolean.parseBoolean(databaseInstance.getSetting("customGraphicEnabled").toString())) {
                    activeButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                }

                if (this.findViewWithTag("Plus") != null) {
                    this.findViewWithTag("Plus").setBackgroundResource(R.drawable.circulargradient);
                    if (Boolean.parseBoolean(databaseInstance.getSetting("customGraphicEnabled").toString())) {
                        this.findViewWithTag("Plus").setBackgroundColor(android.graphics.Color.parseColor(databaseInstance.getSetting("tabBarItemSelectedBackground").toString().replaceAll("0x", "#")));
                    }
                }
            }

            this.setActiveView(ID);
        }
    }

    /**
     * Replaces the shown tab with a results web tab built from the search fields, with
     * sensor-driven orientation. activeTab must be non-null; button highlights and previousTab
     * stay as they are.
     */
    public void pushSearchResult(String query, String testata, String dal, String al, String type) {
        swapper.removeView(activeTab);
        activeTab.unload();
        UniversalGetter.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        WebViewTab webview = new WebViewTab(this.getContext(), "risultatiRicerca");
        webview.setSearchInfo(query, testata, dal, al, type);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        swapper.addView(webview, params);
        webview.load();
        activeTab = webview;
    }

    public void reloadActiveTab() {
        if (this.activeTab != null) {
            this.activeTab.reloadTab();
        }
    }

    /**
     * Requires a shown tab; removes it, then every child of the bar, buttons included. initDone
     * stays true, so a later layout does not rebuild them.
     */
    public void unload() {
        swapper.removeView(activeTab);
        activeTab.unload();
        this.removeAllViews();
    }

    /**
     * Highlights the shop button, or Plus when the shop is in its menu; none when the shop entry
     * has no button.
     */
    public void buyEdition(Edizione edition) {
        if (activeButton != null) {
            activeButton.setBackgroundDrawable(null);
        }

        // getViewWithID ignores case, while setActiveView below needs the structure ID to be
        // exactly "Shop".
        int buttonIndex = getViewWithID("shop");
        if (buttonIndex >= 0) {
            NavigationButton nav = buttons.get(buttonIndex);
            nav.setBackgroundResource(R.drawable.circulargradient);
            activeButton = nav;
        }
        // edition must be non-null, since its key is logged.
        Develop.log(getClass(), "BUYEDITION " + edition.getKey());
        this.setActiveView("Shop", edition);
    }

    /**
     * Same steps as buyEdition for the MyAccount entry, with no object bound to the tab.
     */
    public void openLogin() {
        if (activeButton != null) {
            activeButton.setBackgroundDrawable(null);
        }

        int buttonIndex = getViewWithID("MyAccount");
        if (buttonIndex >= 0) {
            NavigationButton nav = buttons.get(buttonIndex);
            nav.setBackgroundResource(R.drawable.circulargradient);
            activeButton = nav;
        }
        this.setActiveView("MyAccount");
    }
}
