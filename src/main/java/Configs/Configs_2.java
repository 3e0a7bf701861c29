package Configs;

public enum Configs_2 {
	URLCONFIG("http://config.example/appfirststart/?package=android.team.vc.piu&versioned=true"),
    KEY("KEY_PLACEHOLDER");
 
    private String value=null;
    
    private Configs_2(String value){
        this.value=value;
    }
    
    /**
     * Returns the raw value, so string concatenation yields it directly.
     */
    public String toString(){
        return(this.value);
    }
}
