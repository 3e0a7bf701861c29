/*
 * Shared by Edizione and Pagina, so thumbnail code treats both alike.
 */
package VNPObjects;

/**
 * Oggetto mostrabile in una thumb: url dell'immagine ed etichetta (mai null, "" se mancano).
 */
public interface Thumbable {
	public String getThumbUrl();
	public String getLabel();
}
