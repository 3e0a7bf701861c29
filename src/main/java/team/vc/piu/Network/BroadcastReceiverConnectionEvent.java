package team.vc.piu.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import garriRel.Helper.Develop;
import garriRel.Networking.NetworkChecker;

/**
 * Cattura l'evento di cambiamento di stato della connession. Dice al
 * NetworkChecker di ricontrollare la connessione.
 * 
 */
public class BroadcastReceiverConnectionEvent extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Develop.log(getClass(), "Inizializzato");

		// Each connectivity broadcast triggers a fresh check; the intent's contents are not read.
		NetworkChecker.getInstance().checkConnection();

	}

}
