/*
 * Two fixed string constants for the rest of the program; each keeps its text in value, and
 * toString hands that text back unchanged.
 */
package Configs;

public enum Configs {
	URLCONFIG("http://config.example/appfirststart/?package=android.team.vc.piu&versioned=true"),
    KEY("KEY_PLACEHOLDER");
 
    private String value=null;
    
    private Configs(String value){
        this.value=value;
    }
    
    /**
     * Returns the raw value, so string concatenation yields it directly.
     */
    public String toString(){
        return(this.value);
    }
}
