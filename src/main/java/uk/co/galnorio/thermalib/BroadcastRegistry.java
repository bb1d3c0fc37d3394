/*
 * Keeps one IntentFilter listing the library's 18 broadcast actions and uses it to register and
 * unregister receivers through LocalBroadcastManager, so the broadcasts stay inside the app's own
 * process.
 */
package uk.co.galnorio.thermalib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Registers and unregisters receivers for the local broadcasts of this library.
 *
 */
abstract class BroadcastRegistry {
	
	/**
	 * Built once in the static block and shared by every registration, so each registered receiver
	 * hears all the listed actions.
	 */
	private static IntentFilter actions = new IntentFilter();
	static {
		actions.addAction("uk.co.galnorio.thermalib.dnew");
		actions.addAction("uk.co.galnorio.thermalib.ddel");
		actions.addAction("uk.co.galnorio.thermalib.dscncmplt");
		actions.addAction("uk.co.galnorio.thermalib.dcnxchng");
		actions.addAction("uk.co.galnorio.thermalib.dmsg");
		actions.addAction("uk.co.galnorio.thermalib.dupd");
		actions.addAction("uk.co.galnorio.thermalib.drfrcmplt");
		actions.addAction("uk.co.galnorio.thermalib.dnot");
		actions.addAction("uk.co.galnorio.thermalib.drssi");
		actions.addAction("uk.co.galnorio.thermalib.dbat");
		actions.addAction("uk.co.galnorio.thermalib.drdy");
		actions.addAction("uk.co.galnorio.thermalib.unxdscn");
		actions.addAction("uk.co.galnorio.thermalib.svrqcmpl");
		actions.addAction("uk.co.galnorio.thermalib.dvrqaccmpl");
		actions.addAction("uk.co.galnorio.thermalib.dvrvaccmpl");
		actions.addAction("uk.co.galnorio.thermalib.remotesc");
		actions.addAction("uk.co.galnorio.thermalib.cacheup");
		actions.addAction("uk.co.galnorio.thermalib.cachefull");
	}

	public static void registerReceiver(Context context, ClientBroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, actions);
	}

	/**
	 * Accepts any Object. Anything that is not a BroadcastReceiver, including null, is ignored
	 * rather than rejected.
	 */
	public static void unregisterReceiver(Context context, Object o) {
		if (o instanceof BroadcastReceiver) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver((BroadcastReceiver) o);
		}
	}
}
