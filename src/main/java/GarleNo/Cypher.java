/*
 * Adds nothing to DesEncryptor; the key goes straight to its constructor.
 */
package GarleNo;

import garriRel.Utils.DesEncryptor;

/**
 * Cifratura dell'id utente: la stessa di DesEncryptor (decrypt da null quando non riesce).
 */
public class Cypher extends DesEncryptor {

	public Cypher(String key) {
		super(key);
	}
}
