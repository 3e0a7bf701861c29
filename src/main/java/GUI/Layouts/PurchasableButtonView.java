/*
 * Builds a rounded, two-part purchase control inside a RelativeLayout: a full-size background, a
 * price label on the left, a status-text button filling the rest, and a hidden full-size button
 * stacked on top. Colors, text sizes and corner radius are plain fields that drawContent reads
 * once, so setters must run before drawContent, and later changes do not restyle existing
 * children. The status field chooses the label text through settings read from VNPDatabaseCenter.
 * Tapping the price while in PREVIEW moves the status to READY_TO_PURCHASE and reveals the top
 * button, and clicks on the two buttons are forwarded to the delegate given to the constructor.
 */
package GUI.Layouts;

import Configs.DeviceInfo;

import GarleNo.VNPDatabaseCenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import team.vc.piu.VNPApplication;

public class PurchasableButtonView extends RelativeLayout {
    public enum PurchasableButtonStatus {
        READY_TO_PURCHASE, PREVIEW, DOWNLOAD, READ
    }

    /**
     * Shown in the price label and, once the price is tapped, joined with the status text on the
     * top button.
     */
    private String priceValue = "\ufffd 3.89";
    /**
     * Colors are hex strings that go through Color.parseColor only inside drawContent, so a
     * malformed value set earlier fails there with IllegalArgumentException.
     */
    private String anteprimaButtonColor = "#312f2f";
    private String priceButtonColor = "#ffc700";
    private String anteprimaButtonTextColor = "#ffc700";
    private String priceButtonTextColor = "#000000";
    /**
     * Radius in px for the outer corners; the edges where the price label meets the status button
     * get radius 0 so the two pieces join flush.
     */
    private float cornerRadius = 12;
    /**
     * Every text size is divided by the scale density capped at 2: with density 3 the value 18
     * becomes 9, with density 1.5 it becomes 12.
     */
    private float textSizePrice = 18;
    private float textSizeAnteprima = 9;
    private float textSizeAcquista = 10;
    private Context context;
    /**
     * Starts as PREVIEW, which is the only status where the price label is visible and clickable.
     */
    private PurchasableButtonStatus status = PurchasableButtonStatus.PREVIEW;

    /**
     * These children stay null until drawContent creates them, and each call to drawContent adds a
     * new set.
     */
    private Button backgroundView;
    private TextView priceText;
    private Button anteprimaButton;
    private Button acquistaButton;

    /**
     * Delegate object
     */
    private PurchasableButtonDelegate delegate;

    /**
     * Only stores its arguments; nothing is shown until drawContent is called.
     */
    public PurchasableButtonView(Context context, PurchasableButtonDelegate delegate) {
        super(context);
        this.context = context;
        this.delegate = delegate;
    }

    public PurchasableButtonStatus getStatus() {
        return status;
    }

    /**
     * Only stores the value; views already built keep the text and visibility chosen when
     * drawContent ran.
     */
    public void setStatus(PurchasableButtonStatus status) {
        this.status = status;
    }

    public float getTextSizeAcquista() {
        return textSizeAcquista;
    }

    public void setTextSizeAcquista(float textSizeAcquista) {
        this.textSizeAcquista = textSizeAcquista;
    }

    public String getAnteprimaButtonColor() {
        return anteprimaButtonColor;
    }

    public void setAnteprimaButtonColor(String anteprimaButtonColor) {
        this.anteprimaButtonColor = anteprimaButtonColor;
    }

    public String getPriceButtonColor() {
        return priceButtonColor;
    }

    public void setPriceButtonColor(String priceButtonColor) {
        this.priceButtonColor = priceButtonColor;
    }

    public String getAnteprimaButtonTextColor() {
        return anteprimaButtonTextColor;
    }

    public void setAnteprimaButtonTextColor(String anteprimaButtonTextColor) {
        this.anteprimaButtonTextColor = anteprimaButtonTextColor;
    }

    public String getPriceButtonTextColor() {
        return priceButtonTextColor;
    }

    public void setPriceButtonTextColor(String priceButtonTextColor) {
        this.priceButtonTextColor = priceButtonTextColor;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public float getTextSizePrice() {
        return textSizePrice;
    }

    public void setTextSizePrice(float textSizePrice) {
        this.textSizePrice = textSizePrice;
    }

    public float getTextSizeAnteprima() {
        return textSizeAnteprima;
    }

    public void setTextSizeAnteprima(float textSizeAnteprima) {
        this.textSizeAnteprima = textSizeAnteprima;
    }

    /**
     * outerR needs the eight radii RoundRectShape expects, as x/y pairs per corner from top left
     * clockwise. Color.parseColor throws IllegalArgumentException on a string it cannot parse,
     * such as one without '#'.
     */
    public ShapeDrawable getRoundedRect(float[] outerR, String color) {
        // create a new ShapeDrawable with rounded corners and color
        // specified by the color parameter
        ShapeDrawable roundedRect = new ShapeDrawable();
        // Passing null for the inset and inner radii gives a solid filled shape with no hole.
        roundedRect.setShape(new RoundRectShape(outerR, null, null));
        roundedRect.getPaint().setColor(Color.parseColor(color));
        return roundedRect;
    }

    /**
     * Maps each status to its own settings key and returns that setting as a string; a null status
     * matches no branch and yields null.
     */
    public String getTextForStatus() {
        return this.status == PurchasableButtonStatus.PREVIEW ?
                VNPDatabaseCenter.getInstance().getSetting("layoutButtonTextForStatus_NOT_PURCHASED").toString() :
                this.status == PurchasableButtonStatus.READY_TO_PURCHASE ?
                VNPDatabaseCenter.getInstance().getSetting("layoutButtonTextForStatus_WAITING_TO_PURCHASE").toString() :
                this.status == PurchasableButtonStatus.DOWNLOAD ?
                VNPDatabaseCenter.getInstance().getSetting("layoutButtonTextForStatus_PURCHASED_NOT_DOWNLOADED").toString() :
                this.status == PurchasableButtonStatus.READ ?
                VNPDatabaseCenter.getInstance().getSetting("layoutButtonTextForStatus_PURCHASED_DOWLOADED").toString() : null;
    }

    public void drawContent() {
        // The font is applied to the price label and the status button, but the top button keeps
        // the default typeface.
        final Typeface typeFace = VNPApplication.getInstance().getFont();

        /**
         * BACKGROUND VIEW
         */
        backgroundView = new Button(context);
        float[] outerR = new float[] {
                this.cornerRadius, this.cornerRadius, // Top left radius in px
                this.cornerRadius, this.cornerRadius, // Top right radius in px
                this.cornerRadius, this.cornerRadius, // Bottom right radius in px
                this.cornerRadius, this.cornerRadius  // Bottom left radius in px
        };
        // setBackground exists only from API 16, so older runtimes raise NoSuchMethodError and
        // fall back to the deprecated setBackgroundDrawable; the same pattern recurs for each
        // child.
        try {
            backgroundView.setBackground(getRoundedRect(outerR, this.anteprimaButtonColor));
        } catch (NoSuchMethodError e) {
            backgroundView.setBackgroundDrawable(getRoundedRect(outerR, this.anteprimaButtonColor));
        }
        // Because the children sit 2 px in from the edges, this full-size background shows as a
        // thin frame in the status-button color around them.
        LayoutParams backgroundLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(backgroundView, backgroundLayoutParams);
        /** END BACKGROUND VIEW **/

        /**
         * PRICE BUTTON
         */
        priceText = new TextView(context);
        // Ids come from string hash codes so the status button's RIGHT_OF rule can point at the
        // price label.
        priceText.setId("priceText".hashCode());
        priceText.setText(this.priceValue);
        priceText.setTextSize(
                this.textSizePrice / (DeviceInfo.getScaleDensity() >= 2 ? 2 : DeviceInfo.getScaleDensity()));
        priceText.setTypeface(typeFace);
        priceText.setTextColor(Color.parseColor(this.priceButtonTextColor));
        priceText.setGravity(Gravity.CENTER_VERTICAL);
        // Only the left corners are rounded so the label's right edge meets the status button
        // squarely.
        outerR = new float[] {
                this.cornerRadius, this.cornerRadius, // Top left radius in px
                0, 0, // Top right radius in px
                0, 0, // Bottom right radius in px
                this.cornerRadius, this.cornerRadius  // Bottom left radius in px
        };
        try {
            priceText.setBackground(getRoundedRect(outerR, this.priceButtonColor));
        } catch (NoSuchMethodError e) {
            priceText.setBackgroundDrawable(getRoundedRect(outerR, this.priceButtonColor));
        }

        priceText.setPadding(5, 0, 5, 0);
        LayoutParams priceLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        priceLayoutParams.bottomMargin = 2;
        priceLayoutParams.topMargin = 2;
        priceLayoutParams.leftMargin = 2;
        // Acts only in PREVIEW: it advances the status, then reads priceValue and the new status
        // text at click time, so the top button reads price, a dash, then the READY_TO_PURCHASE
        // setting text.
        priceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getStatus() == PurchasableButtonStatus.PREVIEW) {
                    setStatus(PurchasableButtonStatus.READY_TO_PURCHASE);
                    acquistaButton.setText(priceValue + " - " + getTextForStatus());
                    acquistaButton.setVisibility(View.VISIBLE);
                }
            }
        });
        addView(priceText, priceLayoutParams);
        // Any status other than PREVIEW at draw time removes the price label from the layout
        // entirely.
        if(this.status != PurchasableButtonStatus.PREVIEW) {
            priceText.setVisibility(View.GONE);
        }
        /** END PRICE BUTTON **/

        /**
         * ANTEPRIMA BUTTON
         */
        anteprimaButton = new Button(context);
        anteprimaButton.setId("anteprimaButton".hashCode());
        /**
         * OnClick
         */
        final PurchasableButtonDelegate myDelegate = this.delegate;
        anteprimaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDelegate.onAnteprimaClick();
            }
        });
        // Mirror of the price shape: only the right corners are rounded.
        outerR = new float[] {
                0, 0, // Top left radius in px
                this.cornerRadius, this.cornerRadius, // Top right radius in px
                this.cornerRadius, this.cornerRadius, // Bottom right radius in px
                0, 0  // Bottom left radius in px
        };
        try {
            anteprimaButton.setBackground(getRoundedRect(outerR, this.anteprimaButtonColor));
        } catch (NoSuchMethodError e) {
            anteprimaButton.setBackgroundDrawable(getRoundedRect(outerR, this.anteprimaButtonColor));
        }
        // Text reflects the status at draw time and is not refreshed when the status changes
        // later.
        anteprimaButton.setText(this.getTextForStatus());
        anteprimaButton.setTypeface(typeFace);
        anteprimaButton.setTextSize(this.textSizeAnteprima / (DeviceInfo.getScaleDensity() >= 2 ? 2 : DeviceInfo.getScaleDensity()));
        anteprimaButton.setTextColor(Color.parseColor(this.anteprimaButtonTextColor));
        anteprimaButton.setGravity(Gravity.CENTER);
        LayoutParams params4 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT width plus RIGHT_OF, the button spans from the price label's right
        // edge to the parent's right margin.
        params4.addRule(RelativeLayout.RIGHT_OF, priceText.getId());
        params4.bottomMargin = 2;
        params4.topMargin = 2;
        params4.rightMargin = 2;

        // Add the button to the layout
        addView(anteprimaButton, params4);
        /** END ANTEPRIMA BUTTON **/

        /**
         * ACQUISTA BUTTON
         */
        outerR = new float[] {
                this.cornerRadius, this.cornerRadius, // Top left radius in px
                this.cornerRadius, this.cornerRadius, // Top right radius in px
                this.cornerRadius, this.cornerRadius, // Bottom right radius in px
                this.cornerRadius, this.cornerRadius  // Bottom left radius in px
        };
        // Rounded on all corners because it covers the whole control instead of sharing an edge.
        acquistaButton = new Button(this.context);
        acquistaButton.setId("acquistaButton".hashCode());
        acquistaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                myDelegate.onAcquistaClick();
            }
        });
        try {
            acquistaButton.setBackground(getRoundedRect(outerR, this.priceButtonColor));
        } catch (NoSuchMethodError e) {
            acquistaButton.setBackgroundDrawable(getRoundedRect(outerR, this.priceButtonColor));
        }
        acquistaButton.setTextColor(Color.parseColor(this.priceButtonTextColor));
        acquistaButton.setTextSize(
                this.textSizeAcquista / (DeviceInfo.getScaleDensity() >= 2 ? 2 : DeviceInfo.getScaleDensity()));
        acquistaButton.setGravity(Gravity.CENTER);
        acquistaButton.setVisibility(View.GONE);

        // Being added last, this button is drawn above the price label and status button, covering
        // both once it becomes visible.
        LayoutParams acquistaParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        acquistaParams.setMargins(2, 2, 2, 2);

        // Hidden until the price is tapped, then shows the price with the purchase text
        addView(acquistaButton, acquistaParams);
        /** END ACQUISTA BUTTON **/
    }

    public String getPriceValue() {
        return priceValue;
    }
    /**
     * The price label keeps the text it had at draw time, but the price click handler reads this
     * field when tapped, so a new value still reaches the top button.
     */
    public void setPriceValue(String priceValue) {
        this.priceValue = priceValue;
    }
}
