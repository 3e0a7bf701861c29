/*
 * Builds a carousel thumbnail view for a Thumbable item: a container holding an ImageThumb, with a
 * text label centred along its bottom edge. Empty image URLs and labels are filled in from
 * settings or from related objects for Edizione and Pagina. The image loads lazily when
 * visibilityStateChanged reports the item should be shown, and it unloads when hidden. A finished
 * load notifies the owning adapter so the list redraws. unload drops the subviews and the adapter
 * reference.
 */
package GUI;

import Configs.DeviceInfo;

import VNPObjects.Edizione;
import VNPObjects.Pagina;
import VNPObjects.Thumbable;

import GarleNo.VNPDatabaseCenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garriRel.Events.ItemVisibleEvent;
import garriRel.Helper.Develop;
import garriRel.Utils.DeviceUtils;
import garriRel.Utils.IDUtils;

import team.vc.piu.VNPApplication;

public class CarouselThumb<T extends Thumbable> extends Thumb<T>{

    //dimensioni
    private int width=LayoutParams.WRAP_CONTENT;
    /**
     * Both default to WRAP_CONTENT. Only the five-argument constructor sets them, and they size
     * the image's layout params.
     */
    private int height=LayoutParams.WRAP_CONTENT;
    
    //sottocomponenti
    private ImageThumb image=null;
    /**
     * True once a load has been requested, not once it finishes, so repeated visible events do not
     * start another load.
     */
    private boolean loaded=false;
    private BaseAdapter parent=null;

    //testo sovraimpresso
    private TextView label=null;
    
    //contenitore
    private RelativeLayout container=null;
    private ImageView baffo=null;
    
    //bitmap del baffo
    private Bitmap baffoBmp=null;
    
    //Layout base. Constructors given no object build nothing, as initView reads it.
    public CarouselThumb(Context context) {
        super(context);
        if (getObject() != null) initView();
    }
    
    //Layout con dimensioni
    public CarouselThumb(Context context,int width,int height,BaseAdapter parent,T object) {
        super(context);
        this.height=height;
        this.width=width;
        this.parent=parent;
        setMeasuredDimension(this.width, this.height);
        // The object must be set before initView, because initView reads getObject() for the URL
        // and the label.
        setObject(object);
        initView();
    }

    //Constructors
    public CarouselThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getObject() != null) initView();
    }

    public CarouselThumb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getObject() != null) initView();
    }
    
    /**
     * Costruisci la struttura
     */
    private void initView(){
    	
        container=new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.setMargins(10, 0, 10, 0);
        addView(container,params1);
        
        //Dimensioni reali
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The view's own layout params are replaced with wrap-content in both directions.
        setLayoutParams(params2);
        
        //Debug
        Develop.log(getClass(),getObject().getThumbUrl());
        
        //Ottieni l'origine da cui recuperare il url dell'imaggine
        String url=getObject().getThumbUrl();
        // getThumbUrl must not return null, because equals is called on it. Only an object whose
        // class is exactly Edizione gets a substitute URL. For example, template "x/$2/$1" with
        // key "A1" and directory "d" gives "x/d/A1". Other types keep the empty URL.
        if (url.equals("")){
            if (getObject().getClass()==Edizione.class){
                Edizione temp=(Edizione)getObject();
                url=(String)VNPDatabaseCenter.getInstance().getSetting("imgEdizioneCompleta");
                url=url.replace("$1", temp.getKey());
                url=url.replace("$2", temp.getHeading().getDirectory());
            }
        }

        //Costruisci l'immagine
        image=new ImageThumb<T>(getContext(), url,true);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(this.width,this.height);
        image.setId(IDUtils.getNewID());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.addView(image, params);
        
        //Label container
        RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        
        //Informazioni sovraimpresse
        label=new TextView(getContext());
        
        //Ottieni il valore
        String label_txt=getObject().getLabel();
        
        //Se la label non è stata impostata
        if (label_txt.equals("")){
            
            //Se la pagina non ha etichetta, lo faccio io
            if (getObject().getClass()==Pagina.class){
                Pagina temp=(Pagina)getObject();
                
                //Testo da mettere
                label_txt=temp.getEdizione().getLabel()+" P. "+temp.getPageNumber();
            }
        }
        
        //Formattazione
        label.setText(" "+label_txt+" ");
        label.setTypeface(VNPApplication.getInstance().getFont());
        label.setId(IDUtils.getNewID());
        // On these devices tablets get size 18 and phones 12. The check below then forces 12 for
        // GALAXYBP and GALAXYBBP, overriding an 18.
        if(DeviceUtils.isDevice3dot0()){
        	if (DeviceInfo.isTablet())
        		label.setTextSize(18);
        	else
        		label.setTextSize(12);
        }
        
        if(DeviceInfo.getDeviceInfo().equals(DeviceInfo.DeviceType.GALAXYBP)||
           DeviceInfo.getDeviceInfo().equals(DeviceInfo.DeviceType.GALAXYBBP))
        			label.setTextSize(12);
        
        //Uso i colori configurati
        try {
            // Setting values are rewritten from "0x" to "#" form, so "0xFF0000" becomes "#FF0000"
            // for parseColor. A missing setting (toString on null) or a bad format jumps to the
            // generic label colours, and failing those, to white on blue. If only the background
            // fails, the text colour is set again by the fallback.
            label.setTextColor(Color .parseColor(VNPDatabaseCenter.getInstance().getSetting("foregroundColorEtichettaThumb").toString().replaceAll("0x", "#")));
            label.setBackgroundColor(Color.parseColor(VNPDatabaseCenter.getInstance().getSetting("backgroundColorEtichettaThumb").toString().replaceAll("0x", "#")));
        } catch (Exception e) {
            
            //Ricado nel colore configurato per le altre etichette
            try{
                label.setTextColor(Color .parseColor(VNPDatabaseCenter.getInstance().getSetting("foregroundColorEtichetta").toString().replaceAll("0x", "#")));
                label.setBackgroundColor(Color.parseColor(VNPDatabaseCenter.getInstance().getSetting("backgroundColorEtichetta").toString().replaceAll("0x", "#")));                
            } catch(Exception e1){
                
                //Ricado nei colori di default
                label.setTextColor(Color.parseColor("#FFFFFF"));
                label.setBackgroundColor(Color.parseColor("#0B77A9"));
                
            }
        }
        
        //Aggiungi tutto
        container.addView(label,params3);
        // Keeps the label drawn above the image.
        label.bringToFront();
    }

    @Override
    public void visibilityStateChanged(ItemVisibleEvent e){
        
    	// The image must have been built by initView and not cleared by unload before this runs.
    	if (e.needsToBeShow()){
    		
    		//Se Visibile
    		if(!loaded){
    			image.load(new ImageThumb.ImageLoadedCallback(){
					@Override
					public void onImageLoaded() {
						Develop.log(getClass(), "CALLBACK");
						// The adapter may have been cleared by unload before the image finishes,
						// hence the null check.
						if (parent!=null)
							parent.notifyDataSetChanged();
					}
    				
    			});
    			loaded=true;
    		}
    		
    	} else {
    		
    		if (loaded){
    			//Scarica la parte non visibile
    			image.unload();
    			loaded=false;
    		}
    	}
    }
    
    public void unload(){
    	// References are dropped and child views removed before the image is unloaded and
    	// released. The loaded flag is left as it was.
    	this.parent=null;
    	this.container=null;
    	this.label=null;
    	this.removeAllViews();
    	if (image!=null)image.unload();
    	image=null;
    }
    
}
