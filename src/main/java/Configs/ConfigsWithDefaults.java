/*
 * Maps each configuration setting to its external string key and a default value whose type varies
 * by constant: String, Long, Float, Integer, RGBColor or JSONArray. Callers of getDefault
 * therefore have to cast according to the constant. fromKey turns a key read from outside back
 * into its constant.
 */
package Configs;

import garriRel.Utils.RGBColor;

import org.json.JSONArray;

public enum ConfigsWithDefaults {
	/**
	 * Checksum defaults to the string "0", while TIMESTAMP uses a Long zero, so a numeric cast
	 * works for one and not the other.
	 */
	CHECKSUM("Checksum","0"),
	TIMESTAMP("Timestamp",new Long(0)),
	NOME("Nome",""),
	LAYOUT("Layout",""),
	ACCOUNTCHECK("AccountCheck",""),
	SERVER("Server",""),
	CARTELLA("Cartella",""),
	VERSIONE("Versione",""),
	TABBAR_HOME_MINWIDTH("tabBarItemsHomeMinWidth",new Float(80)),
	TABBAR_HOME_HEIGHT("tabBarHomeHeight",new Float(65)),
    TABBAR_SFOGLIO_MINWIDTH("tabBarItemsSfoglioMinWidth",new Float(80)),
    TABBAR_SFOGLIO_HEIGHT("tabBarSfoglioHeight",new Float(55)),
    WEB("Web",""),
    FONT("Font",""),
    COLOR("Color",new RGBColor("#000000")),
    VERSIONINGURL("VersioningUrl",""),
    PAGEWIDTH("PageWidth",new Integer(0)),
    PAGEHEIGHT("PageHeight",new Integer(0)),
    PUSH_VENDOR_ID("AndroidPushNotificationVendorID",""),
    GETSESSION("GetSession",""),
    STATSURL("StatsUrl",""),
    THUMBWIDTH("ThumbWidth",new Integer(0)),
    THUMBHEIGHT("ThumbHeight",new Integer(0)),
    BGSPLASHSCREEN("BgSplashScreen",new RGBColor("#777777")),
    BGCOLORARTICLERSS("BgColorArticleRSS",new RGBColor("#000000")),
    BGCOLORINFO("BgColorInfo",new RGBColor("#FFFFFF")),
    FONTCOLORARTICLERSS("FontColorArticleRSS",new RGBColor("#FFFFFF")),
    FONTCOLORHOME("FontColorHome",new RGBColor("#FFFFFF")),
    /**
     * This key and TABULTIMAORA's differ only in letter case, so fromKey("tabUltimaOra") returns
     * this constant, not TABULTIMAORA, because it is declared first.
     */
    TABULRIMAORA("TabUltimaOra",""),
    HELP_SHOP("help_shop",""),
    FEEDREPLACE("FeedReplace",""),
    SHOP_SINGOLA_EDIZIONE("shop_singola_edizione",""),
    LOGOGR("LogoGr",""),
    TABRICERCA("tabRicerca",""),
    HELP_OTHER("help_other",""),
    HELP_PREFER("help_prefer",""),
    BOXRICERCA("BoxRicerca",""),
    HELP_HOME("help_home",""),
    ABB3("abb3",""),
    ABB2("abb2",""),
    ABB1("abb1",""),
    BOXLOGIN("BoxLogin",""),
    CONNESSIONEASSENTE("ConnessioneAssente",""),
    TABPREFERITI("tabPreferiti",""),
    DEFAULT("Default",""),
    LOGOUT("LogOut",""),
    SFMULTIMEDIA("sfmultimedia",""),
    SHOP_ABBONAMENTO("shop_abbonamento",""),
    BUTTONOK("ButtonOk",""),
    DESCRIZIONEHELP("DescrizioneHelp",""),
    REGISTRATI("Registrati",""),
    SFSHARE("sfshare",""),
    TABINFO("tabInfo",""),
    INDIETRO("Indietro",""),
    BGPREFERITI("bgPreferiti",""),
    TABMYACCOUNT("tabMyAccount",""),
    BOXEDIZIONE("BoxEdizione",""),
    LOGO("Logo",""),
    BOX2("box2",""),
    SPIEGAZIONESHOP("SpiegazioneShop",""),
    SHOP_PAYPAL("shop_paypal",""),
    BACKGROUND("Background",""),
    TABSHOP("tabShop",""),
    TABPLUS("tabPlus",""),
    MODIFICA("Modifica",""),
    HELP_SEARCH("help_search",""),
    TABHOME("tabHome",""),
    VIDEOICON("VideoIcon",""),
    SHOP_ONEBIP("shop_onebip",""),
    LOGOVIRTUALCOM("LogoVirtualcom",""),
    VAISITO("VaiSito",""),
    HELP_ACCOUNT("help_account",""),
    BUTTONEDIZIONE("ButtonEdizione",""),
    ICON("icon",""),
    BGPREFERITILAND("bgPreferitiLand",""),
    SFPREFER("sfprefer",""),
    DEFAULT1("Default1",""),
    BACK("back",""),
    DEFAULT2("Default2",""),
    SFCLOSE("sfclose",""),
    BUTTONSSHOP("ButtonsShop",""),
    TABULTIMAORA("tabUltimaOra",""),
    BOX("box",""),
    SFPAG("sfpag",""),
    DEFAULTPREFERITI("DefaultPreferiti",""),
    
    
    /**
     * Each JSONArray default is one mutable instance, created when the enum loads and returned by
     * every getDefault call. Anything added to it changes the default for all later readers.
     */
    TABSSTRUCTURE("TabsStructure",new JSONArray()),
    TABSSFOGLIOSTRUCTURE("__TABSSTRUCTURESFOGLIO",new JSONArray())
    
    ;
	

    /**
     * Set once by the constructor and never reassigned, because there are no setters.
     */
    private String key=null;
    private Object defaultValue=null;
    
    ConfigsWithDefaults(String key,Object defaultValue){
        this.key=key;
        this.defaultValue=defaultValue;
    }
    
    public String getKey(){
        return this.key;
    }
    
    public Object getDefault(){
    	return this.defaultValue;
    }
    
    /**
     * Scans constants in declaration order with equalsIgnoreCase, and the first match wins. A null
     * or unknown key matches nothing and returns null, so callers must check the result.
     */
    public static ConfigsWithDefaults fromKey(String key){
        ConfigsWithDefaults[] values=ConfigsWithDefaults.values();
        ConfigsWithDefaults returned=null;
        
        for(ConfigsWithDefaults curr:values){
            if (curr.getKey().equalsIgnoreCase(key)){
                returned=curr;
                break;
            }
        }

        return(returned);
    }
}
