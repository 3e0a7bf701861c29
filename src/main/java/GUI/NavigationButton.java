/*
 * Builds one tab-bar button: an icon fetched through ContentCenter from a URL held in settings,
 * with a label beneath, anchored to the bottom of the button. The ID becomes the view's tag, which
 * NavigationBar uses to find buttons and to name the tab to open. IDs of the Sfoglio set take
 * their icon URL from a separate settings key and their label color from the Sfoglio settings.
 */
package GUI;

import Configs.DeviceInfo;

import GarleNo.VNPDatabaseCenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garriRel.ContentCenter.ContentCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.MIME;
import garriRel.Utils.DeviceUtils;
import garriRel.Utils.IDUtils;

import team.vc.piu.VNPApplication;

public class NavigationButton extends RelativeLayout {

    /**
     * Fetched once when the class loads and shared by every button.
     */
    private static VNPDatabaseCenter databaseInstance = VNPDatabaseCenter.getInstance();

    /**
     * The XML constructors leave ID null, so init looks up the keys tabnull and strTabnull and the
     * tag is null.
     */
    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Field initializers run before this body, so the values set here are the ones init reads. A
     * Sfoglio ID, matched ignoring case, picks its icon key; other IDs use tab followed by the ID.
     */
    public NavigationButton(Context context, String ID, boolean hideTitle) {
        super(context);
        this.hideTitle = hideTitle;
        this.ID = ID;

        if (ID.equalsIgnoreCase("SfoglioHome")) {
            this.altID = "sfclose";
            this.isInSfoglio = true;
        }

        if (ID.equalsIgnoreCase("SfoglioSections")) {
            this.altID = "sfsections";
            this.isInSfoglio = true;
        }

        if (ID.equalsIgnoreCase("SfoglioSommario")) {
            this.altID = "sfsommario";
            this.isInSfoglio = true;
        }

        if (ID.equalsIgnoreCase("SfoglioMultimedia")) {
            this.altID = "sfmultimedia";
            this.isInSfoglio = true;
        }

        if (ID.equalsIgnoreCase("SfoglioArticoli")) {
            this.altID = "sfarticoli";
            this.isInSfoglio = true;
        }

        if (ID.equalsIgnoreCase("SfoglioPagine")) {
            this.altID = "sfpag";
            this.isInSfoglio = true;
        }

        if (ID.equalsIgnoreCase("SfoglioPreferiti")) {
            this.altID = "sfprefer";
            this.isInSfoglio = true;
        }

        if (ID.equalsIgnoreCase("SfoglioShare")) {
            this.altID = "sfshare";
            this.isInSfoglio = true;
        }

        if (ID.equalsIgnoreCase("SfoglioRicerca")) {
            this.altID = "sfricerca";
            this.isInSfoglio = true;
        }

        init();
    }

    public NavigationButton(Context context, String ID) {
        this(context, ID, false);
    }

    private String ID = null;
    private boolean isInSfoglio = false;
    private String altID = null;
    private boolean hideTitle = false;

    /**
     * Assembles icon and label in an inner container; color strings have their 0x prefix turned
     * into # for Color.parseColor.
     */
    private void init() {

        RelativeLayout container = new RelativeLayout(this.getContext());

        ImageView buttonIcon = new ImageView(this.getContext());
        LayoutParams params = new LayoutParams(30, 30);
        buttonIcon.setLayoutParams(params);
        ContentRequest request = new ContentRequest();
        if (this.isInSfoglio) {
            // Sfoglio icons use altID, e.g. SfoglioPagine reads sfpag; the label still uses the
            // plain ID.
            request.url = (String) databaseInstance.getSetting(altID);
        } else {
            request.url = (String) databaseInstance.getSetting("tab" + ID);
        }
        // A fresh ID lets the label be placed BELOW the icon.
        buttonIcon.setId(IDUtils.getNewID());

        request.cache = ContentRequest.CacheStates.CACHE;
        request.mime = MIME.IMAGE;

        // The image is requested with caching; a null result leaves the icon empty.
        Bitmap bmp = (Bitmap) ContentCenter.getInstance().newRequest(request);
        // Icons taller than 40 px are halved, e.g. 80x60 to 40x30, except on the two listed device
        // types, which keep full size; others are used as given.
        if (bmp != null && bmp.getHeight() > 40) {
            int iconWidth = bmp.getWidth() / 2;
            int iconHeight = bmp.getHeight() / 2;
            if (DeviceInfo.getDeviceInfo() == DeviceInfo.DeviceType.GALAXYBP || DeviceInfo.getDeviceInfo().equals(DeviceInfo.DeviceType.GALAXYBBP)) {
                iconWidth = bmp.getWidth();
                iconHeight = bmp.getHeight();
            }
            buttonIcon.setImageBitmap(Bitmap.createScaledBitmap(bmp, iconWidth, iconHeight, false));
        } else {
            buttonIcon.setImageBitmap(bmp);
        }
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonIcon.setLayoutParams(params);
        container.addView(buttonIcon);

        TextView buttonLabel = new TextView(this.getContext());
        buttonLabel.setText((String) databaseInstance.getSetting("strTab" + ID));
        buttonLabel.setTypeface(VNPApplication.getInstance().getFont());
        // 6 is passed as the default to getSetting; the size is doubled when
        // DeviceUtils.isDevice3dot0 is true.
        float textSize = Float.parseFloat(databaseInstance.getSetting("tabBarItemTextSize", "6").toString());
        if (DeviceUtils.isDevice3dot0()) {
            buttonLabel.setTextSize(textSize * 2);
        } else {
            buttonLabel.setTextSize(textSize);
        }
        if (hideTitle) {
            buttonLabel.setVisibility(GONE);
        }

        // A label color is set only when customGraphicEnabled and the matching flag, Sfoglio or
        // regular, are both true.
        if (Boolean.parseBoolean(databaseInstance.getSetting("customGraphicEnabled").toString())) {
            if (isInSfoglio) {
                if (Boolean.parseBoolean(databaseInstance.getSetting("tabBarSfoglioCustomEnabled").toString())) {
                    buttonLabel.setTextColor(android.graphics.Color.parseColor(databaseInstance.getSetting("tabBarSfoglioItemUnselectedLabelColor").toString().replaceAll("0x", "#")));
                }
            } else {
                if (Boolean.parseBoolean(databaseInstance.getSetting("tabBarCustomEnabled").toString())) {
                    buttonLabel.setTextColor(android.graphics.Color.parseColor(databaseInstance.getSetting("tabBarItemUnselectedLabelColor").toString().replaceAll("0x", "#")));
                }
            }
        }

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, buttonIcon.getId());
        buttonLabel.setLayoutParams(params);
        container.addView(buttonLabel);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        this.addView(container, params);
        // NavigationBar matches buttons and tabs by this tag.
        this.setTag(ID);
    }
}
